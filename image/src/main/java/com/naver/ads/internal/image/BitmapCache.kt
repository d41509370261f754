/*
 * Memory cache of bitmaps whose sizeOf counts kilobytes, so maxSize is a kilobyte budget.
 */
package com.naver.ads.internal.image

import android.graphics.Bitmap
import android.util.LruCache

internal class BitmapCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    override fun sizeOf(key: String?, value: Bitmap?): Int {
        return value!!.byteCount / 1024 // KB
    }
}
