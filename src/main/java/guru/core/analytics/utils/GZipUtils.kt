/*
 * Gzips a trimmed string, encoded as UTF-8, into an in-memory byte array and returns null for null
 * or blank input. An IOException is reported to EventHandler with an error code and then rethrown.
 */
package guru.core.analytics.utils

import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.zip.GZIPOutputStream

object GZipUtils {
    fun compress(s: String?): ByteArray? {
        if (s.isNullOrBlank()) return null
        try {
            val input = s.trim().toByteArray(Charsets.UTF_8)
            val byteStream = ByteArrayOutputStream()
            val gzipStream: OutputStream = GZIPOutputStream(byteStream)
            gzipStream.write(input)
            // close writes the gzip trailer, so it must run before the buffer is read.
            gzipStream.close()

            return byteStream.toByteArray()
        } catch (exp: IOException) {
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_ZIP, exp.message)
            throw exp
        }
    }

}
