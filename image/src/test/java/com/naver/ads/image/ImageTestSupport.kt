package com.naver.ads.image

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream

/** A PNG of [width] x [height] in [color]. */
fun png(width: Int, height: Int, color: Int = Color.RED): ByteArray =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.toPng()

fun Bitmap.toPng(): ByteArray = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
