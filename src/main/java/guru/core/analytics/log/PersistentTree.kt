package guru.core.analytics.log

import android.content.Context
import android.util.Log
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Timber tree that appends log lines to one file a day in the app's files dir; without debug only
 * INFO and above (and the event lines above every Log level) are kept.
 */
class PersistentTree(context: Context, private val debug: Boolean = false) : Timber.Tree() {
    private val logDir = File(context.filesDir, LOG_DIR)
    private val zipFile = File(context.cacheDir, "guru_analytics_logs.zip")

    /**
     * With debug every priority passes; without it, VERBOSE and DEBUG are dropped before log is
     * called.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean = debug || priority >= Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val stack = t?.let { "\n" + Log.getStackTraceString(it) } ?: ""
        // lock belongs to the companion, so writes from every instance are serialized and lines
        // never interleave in a file.
        synchronized(lock) {
            // Write failures are swallowed, so logging never throws into the caller.
            runCatching {
                val now = Date()
                val line = "${timeFormat.format(now)} ${levelOf(priority)}/${tag ?: "-"}: $message$stack\n"
                logDir.mkdirs()
                // There is one file per calendar day in the default time zone, named from the same
                // timestamp as the line.
                File(logDir, "${dayFormat.format(now)}.log").appendText(line)
            }
        }
    }

    /**
     * Zips every log file into the cache dir; null when there is none.
     */
    fun zipLogs(): File? = synchronized(lock) {
        // Sorting by name is also date order, because names follow yyyy-MM-dd.
        val files = logDir.listFiles()?.filter { it.isFile }?.sortedBy { it.name }
        if (files.isNullOrEmpty()) return null
        // Each call overwrites the zip from the previous call.
        ZipOutputStream(zipFile.outputStream()).use { zip ->
            files.forEach { file ->
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        zipFile
    }

    /**
     * Any priority outside Log's six constants is written as EVENT.
     */
    private fun levelOf(priority: Int) = when (priority) {
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        Log.ASSERT -> "A"
        else -> "EVENT"
    }

    companion object {
        private const val LOG_DIR = "guru_analytics_logs"
        private val lock = Any()
        /**
         * SimpleDateFormat is not thread-safe; both formats are used only while holding lock.
         */
        private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    }
}
