/*
 * Groups stored event files into batched uploads. Error-log files are sorted and cut to the first
 * three, while all other files pass through untouched. The kept files are then grouped by target
 * URL. Each group is posted once, with its request bodies joined into a bracketed, comma-separated
 * list.
 */
package com.naver.ads.internal

import java.io.File

internal object NeloFileBatcher {
    internal fun processFiles(files: Array<File>) {
        val errorLogFiles = mutableListOf<File>()
        val otherFiles = mutableListOf<File>()
        for (file in files) {
            // The prefix is matched anywhere in the file name, not only at its start.
            if (file.name.contains(CacheFileStore.errorLogPrefix)) {
                errorLogFiles.add(file)
            } else {
                otherFiles.add(file)
            }
        }
        errorLogFiles.sortWith(NeloFileComparator)
        // Which three are kept depends entirely on the ordering NeloFileComparator defines.
        val first3ErrorLogFiles = errorLogFiles.take(3)

        val reducedFiles = first3ErrorLogFiles + otherFiles
        for (neloUrlFileMap in NeloEvent.groupByNeloUrl(reducedFiles)) {
            val neloUrl = neloUrlFileMap.key
            val batchRequestBody = neloUrlFileMap.value.joinToString(
                prefix = "[",
                postfix = "]",
                transform = { it.requestBody },
            )
            val fileNames = neloUrlFileMap.value.map { it.fileName }
            NeloLogReporter.postEventFiles(neloUrl, batchRequestBody, fileNames)
        }
    }
}
