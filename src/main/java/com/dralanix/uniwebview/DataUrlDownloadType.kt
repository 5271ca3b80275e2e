/*
 * Download type holding a URL together with its raw bytes. Equality and hashing compare the array
 * contents, so two instances with the same URL and bytes match.
 */
package com.dralanix.uniwebview

import java.util.Arrays

class DataUrlDownloadType(val url: String, val data: ByteArray) : DownloadTaskType() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so an instance of a subclass never equals this type.
        if (javaClass != other?.javaClass) return false

        other as DataUrlDownloadType

        if (url != other.url) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }

    override fun toString(): String {
        // Lists every byte, so the text grows with the data size.
        return "DataUrl(url=$url, data=${Arrays.toString(data)})"
    }
}
