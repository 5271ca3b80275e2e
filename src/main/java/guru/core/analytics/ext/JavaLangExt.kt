/*
 * Null-tolerant extension helpers: closing a resource while logging, not throwing, whatever close
 * raises; testing whether one string contains another regardless of case; and URL-encoding a
 * string that may be null.
 */
package guru.core.analytics.ext

import java.io.Closeable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Locale
import timber.log.Timber

fun Closeable?.closeQuietly() {
    if (this != null) {
        try {
            this.close()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }
}

fun String?.containsCaseInsensitive(s: String?): Boolean {
    // Two nulls count as a match, but a single null never matches.
    return if (this == null && s == null) {
        true
    } else if (this == null || s == null) {
        false
    } else {
        // Case folding follows the device's default locale
        this.lowercase(Locale.getDefault()).contains(s.lowercase(Locale.getDefault()))
    }
}

@Throws(UnsupportedEncodingException::class)
fun String?.getUrlEncoded(): String {
    // A null receiver encodes as an empty string rather than the text "null".
    val value = this ?: ""
    return if (Charset.isSupported("UTF-8")) {
        URLEncoder.encode(value, "UTF-8")
    } else {
        @Suppress("DEPRECATION")
        URLEncoder.encode(value)
    }
}
