/*
 * Describes one download, and url reads the URL from whichever of the two download types the task
 * holds.
 */
package com.dralanix.uniwebview

data class DownloadTask(
    val downloadType: DownloadTaskType,
    var fileName: String,
    val shouldSendEvent: Boolean
) {
    val url: String
        get() = when (downloadType) {
            is NormalDownloadType -> downloadType.url
            is DataUrlDownloadType -> downloadType.url
        }
}
