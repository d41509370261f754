/*
 * Stores and reads text files in one named subdirectory of the app cache dir, which is found
 * through the context held by SdkContextHolder. Each name-based helper resolves that directory
 * through cacheDirectory, which creates it on demand, and the public helpers turn thrown errors
 * into null or false. The listing helpers read a creation time in epoch seconds from each file
 * name and keep files newer than the given window. As a side effect of listing, they delete files
 * that are expired or whose time cannot be parsed.
 */
package com.naver.ads.internal

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FilenameFilter
import java.io.IOException
import java.util.regex.Pattern
import org.json.JSONObject

/** Internal cache file storage helper for ads services-scoped cache files. */
object CacheFileStore {
    const val cacheDirName = "NaverAdsServices"

    const val errorLogPrefix = "nelo_error_log_"
    const val crashLogPrefix = "nelo_crash_log_"
    const val normalLogPrefix = "nelo_normal_log_"

    @JvmStatic
    val cacheDirectory: File?
        get() {
            // Before SdkContextHolder.initialize has stored a context, this returns null, so
            // writes fail and the listing helpers return an empty array.
            val context = SdkContextHolder.context ?: return null
            val baseDir = context.cacheDir ?: return null
            val cacheDir = File(baseDir, cacheDirName)
            if (cacheDir.exists()) {
                return cacheDir
            }
            // Returns null when the directory cannot be created.
            return if (cacheDir.mkdirs()) cacheDir else null
        }

    @JvmStatic
    fun getFile(fileName: String): File? = runCatching {
        // Missing names and directories both yield null.
        File(cacheDirectory, fileName).takeIf { it.exists() && !it.isDirectory }
    }.getOrNull()

    @JvmStatic
    fun writeFile(fileName: String, content: String): Boolean = runCatching {
        // This is a non-local return out of writeFile through the inline runCatching. An existing
        // file of the same name is truncated and overwritten.
        val cacheDir = cacheDirectory ?: return false
        FileOutputStream(File(cacheDir, fileName)).use { os ->
            os.write(content.toByteArray(Charsets.UTF_8))
        }
        true
    }.getOrDefault(false)

    @JvmStatic
    fun readJson(fileName: String): JSONObject? = runCatching {
        readString(fileName)?.let(::JSONObject)
    }.getOrNull()

    @JvmStatic
    fun deleteFile(fileName: String): Boolean = runCatching {
        // Returns false when the file does not exist.
        getFile(fileName)?.delete() ?: false
    }.getOrDefault(false)

    @JvmStatic
    fun readString(fileName: String): String? = runCatching {
        getFile(fileName)?.let(::readFileText)
    }.getOrNull()

    @JvmStatic
    @Throws(IOException::class)
    fun readFileText(file: File): String? {
        if (!file.exists() || !file.isFile || !file.canRead()) {
            return null
        }

        // Lines are joined with "\n" and no trailing newline is kept. For example, a file holding
        // "a\r\nb\n" reads back as "a\nb", and an empty file gives "".
        return BufferedReader(FileReader(file)).use { reader ->
            val sb = StringBuilder()
            var line = reader.readLine()
            if (line != null) sb.append(line)
            while ((reader.readLine().also { line = it }) != null) {
                sb.append("\n").append(line)
            }
            sb.toString()
        }
    }

    @JvmStatic
    fun listUnexpiredFiles(remainedTimeSeconds: Int): Array<File> =
        cacheDirectory?.listFiles(FilenameFilter { dir, name ->
            isUnexpiredFile(remainedTimeSeconds, dir, name)
        }) ?: emptyArray()

    @JvmStatic
    fun listUnexpiredPrefixedFiles(prefix: String, remainedTimeSeconds: Int): Array<File> =
        cacheDirectory?.listFiles(FilenameFilter { dir, name ->
            isUnexpiredPrefixedFile(prefix, remainedTimeSeconds, dir, name)
        }) ?: emptyArray()

    /**
     * For a file named like nelo_error_log_6401.json, group 2 holds the timestamp. With a window
     * of 3600 and a current time of 10000, the cutoff is 6400: the file at 6401 is kept, while a
     * file at 6400 fails the strict comparison and is deleted. A digit run too large for Int makes
     * toIntOrNull return null, and that file is deleted too. Names that do not match are skipped
     * but not deleted.
     */
    private fun isUnexpiredFile(remainedTimeSeconds: Int, dir: File?, fileName: String): Boolean {
        // Group 2 is the run of digits before the optional "-<uuid>" and ".json", read as the
        // creation time in epoch seconds.
        val m = Pattern.compile("^([a-z]|_)+(\\d+)(-[0-9a-f-]+)?.json").matcher(fileName)
        return if (m.find()) {
            val fileCreatedTimestamp = m.group(2)?.toIntOrNull()
            if (fileCreatedTimestamp == null) {
                deleteFile(fileName)
                false
            } else {
                val nowTimestamp = System.currentTimeMillis() / 1000
                (fileCreatedTimestamp > (nowTimestamp - remainedTimeSeconds)).also { unexpired ->
                    if (!unexpired) {
                        deleteFile(fileName)
                    }
                }
            }
        } else {
            false
        }
    }

    private fun isUnexpiredPrefixedFile(
        prefix: String,
        remainedTimeSeconds: Int,
        dir: File?,
        fileName: String,
    ): Boolean {
        // The prefix is placed into the pattern as regex text. The three prefix constants hold
        // only letters and underscores, so they match literally. Because the prefix adds no group,
        // the timestamp is group 1.
        val m = Pattern.compile("^$prefix(\\d+)(-[0-9a-f-]+)?.json").matcher(fileName)
        return if (m.find()) {
            val fileCreatedTimestamp = m.group(1)?.toIntOrNull()
            if (fileCreatedTimestamp == null) {
                deleteFile(fileName)
                false
            } else {
                val nowTimestamp = System.currentTimeMillis() / 1000
                (fileCreatedTimestamp > (nowTimestamp - remainedTimeSeconds)).also { unexpired ->
                    if (!unexpired) {
                        deleteFile(fileName)
                    }
                }
            }
        } else {
            false
        }
    }
}
