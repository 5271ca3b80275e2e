/*
 * Download type identified only by its URL. Equality and hash code both use the URL alone, so two
 * instances with equal URLs act as the same map key.
 */
package com.dralanix.uniwebview

class NormalDownloadType(val url: String) : DownloadTaskType() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NormalDownloadType) return false

        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun toString(): String {
        return "Normal(url=$url)"
    }
}
