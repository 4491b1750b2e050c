/*
 * download marks the downloader busy and reports onStart on the caller's thread. It then streams
 * the response into savedPath/apkName on a new thread, reporting each chunk, and finishes there
 * with onDone or onError.
 */
package unnamed

import android.content.Context
import com.azhon.appupdate.base.BaseHttpDownloadManager
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/**
 * Downloads an apk into savedPath on a thread of its own, reporting progress to the listener.
 */
class ApkDownloader(context: Context, val savedPath: String) : BaseHttpDownloadManager() {
    @Volatile
    var isDownloading = false
        private set

    override fun download(url: String, apkName: String, listener: DownloadListener) {
        isDownloading = true
        listener.onStart()
        thread {
            val file = File(savedPath, apkName)
            val error = try {
                val connection = URL(url).openConnection()
                // contentLength is -1 when the server sends no length, and max is then passed on
                // as -1.
                val max = connection.contentLength
                // If the directory cannot be made, opening the file throws, and the error is
                // reported through onError.
                file.parentFile?.mkdirs()
                connection.getInputStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var progress = 0
                        var read = input.read(buffer)
                        while (read >= 0) {
                            output.write(buffer, 0, read)
                            progress += read
                            // Progress counts all bytes so far: for a 20000-byte file with full
                            // reads, the calls report 8192, 16384, then 20000.
                            listener.onDownloading(max, progress)
                            read = input.read(buffer)
                        }
                    }
                }
                null
            } catch (e: Exception) {
                e
            }
            // Cleared before the listener hears the outcome, so the listener already sees the
            // downloader idle.
            isDownloading = false
            if (error == null) listener.onDone(file) else listener.onError(error)
        }
    }
}
