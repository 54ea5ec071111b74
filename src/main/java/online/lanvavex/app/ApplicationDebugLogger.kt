package online.lanvavex.app

import android.net.Uri
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper

/**
 * Collects backend requests, responses and other debug lines in a log file in the app's files
 * directory, so support can receive it zipped as an e-mail attachment.
 */
object ApplicationDebugLogger {
    private const val LOG_FILE_NAME = "debug.log"
    private const val ZIP_FILE_NAME = "debug_log.zip"

    /**
     * A log grown past this size is started anew, so the attachment stays small.
     */
    private const val MAX_LOG_SIZE = 1024 * 1024L

    /**
     * SimpleDateFormat isn't thread-safe. It is used only inside the synchronized logLine.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    private val logFile: File
        get() = File(LanvaVexApplication.instance.filesDir, LOG_FILE_NAME)

    /**
     * The zipped log shared through the file provider, with the MD5 of the zip; an empty wrapper
     * when nothing has been logged yet. The zip is made anew on each subscription.
     */
    val zip: Single<NullableWrapper<Pair<Uri, String>>>
        get() = Single.fromCallable { NullableWrapper(zipLog()) }

    fun logRequest(url: String) {
        logLine("request: $url")
    }

    fun logRequest(url: String, body: String?) {
        logLine("request: $url\nbody: $body")
    }

    fun logResponse(url: String, code: Int, body: String?) {
        logLine("response: $url\ncode: $code\nbody: $body")
    }

    /**
     * Called from network threads as well, so writes are serialised.
     */
    @Synchronized
    fun logLine(text: String) {
        val file = logFile
        // The size is checked before writing, so the file can pass 1048576 bytes by one entry.
        // Deleting it loses all earlier lines.
        if (file.length() > MAX_LOG_SIZE) {
            file.delete()
        }
        // Append mode; FileWriter creates the file when it is missing, and use closes it even when
        // the write fails.
        FileWriter(file, true).use {
            it.append(timeFormat.format(Date())).append(' ').append(text).append('\n')
        }
    }

    /**
     * Locks the same object as logLine, so no line is written while the log is being copied.
     */
    @Synchronized
    private fun zipLog(): Pair<Uri, String>? {
        val log = logFile
        // Without a log the result is null, which subscribers get as an empty wrapper.
        if (!log.exists()) return null

        // The file provider shares files from the external cache directory.
        val dir = LanvaVexApplication.instance.externalCacheDir ?: return null
        val zipFile = File(dir, ZIP_FILE_NAME)
        // Overwrites the zip from the previous call.
        ZipOutputStream(FileOutputStream(zipFile)).use { out ->
            out.putNextEntry(ZipEntry(LOG_FILE_NAME))
            log.inputStream().use { it.copyTo(out) }
            out.closeEntry()
        }

        // The MD5 is of the zip, not of the log. It is taken after the zip stream is closed, so it
        // covers the finished file.
        return Pair(KotlinUtils.getFileProviderUri(zipFile), md5(zipFile))
    }

    private fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        // Each byte becomes two lowercase hex digits, 32 characters in all; a byte of -1 gives
        // "ff".
        return digest.digest().joinToString("") { String.format("%02x", it) }
    }
}
