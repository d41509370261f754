/*
 * Stores Parcelable values on disk by filling in DiskLruCache's file hooks. Writes save the raw
 * bytes of a marshalled Parcel, and reads unmarshall them and rebuild the object with the supplied
 * creator. The creator must read fields in the same order that writeToParcel wrote them.
 */
package com.naver.ads.persistence.cache

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.io.readBytes
import kotlin.io.use

class ParcelDiskCache<T: Parcelable>(
    cacheDir: String,
    private val creator: Parcelable.Creator<T>,
    maxSize: Long = DEFAULT_MAX_SIZE,
    diskSpaceAllocationRatio: Float = DEFAULT_DISK_SPACE_ALLOCATION_RATIO
): DiskLruCache<T>(cacheDir, maxSize, diskSpaceAllocationRatio) {

    companion object {
        /**
         * The default limit is 10 MiB, passed to the base class together with a 0.5% disk-space
         * ratio.
         */
        private const val DEFAULT_MAX_SIZE = 10L * 1024L * 1024L
        private const val DEFAULT_DISK_SPACE_ALLOCATION_RATIO = 0.005f
    }

    override fun readFromFile(file: File): T? {
        return FileInputStream(file).use { inputStream ->
            val byteArray = inputStream.readBytes()
            val parcel = Parcel.obtain()
            try {
                parcel.unmarshall(byteArray, 0, byteArray.size)
                // unmarshall leaves the position at the end of the data, so it is rewound before
                // the creator reads fields.
                parcel.setDataPosition(0)
                creator.createFromParcel(parcel)
            } finally {
                // Recycling in finally returns the Parcel even when the creator throws.
                parcel.recycle()
            }
        }
    }

    override fun writeToFile(file: File, value: T) {
        FileOutputStream(file).use { outputStream ->
            val parcel = Parcel.obtain()
            try {
                value.writeToParcel(parcel, 0)
                outputStream.write(parcel.marshall())
            } finally {
                // The Parcel is released even if marshalling or the file write fails.
                parcel.recycle()
            }
        }
    }
}
