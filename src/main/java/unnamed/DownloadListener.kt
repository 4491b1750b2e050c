package unnamed

import java.io.File

/**
 * Hears how an apk download goes.
 */
interface DownloadListener {
    fun onStart()
    fun onDownloading(max: Int, progress: Int)
    fun onDone(file: File?)
    fun onError(ex: Exception)
}
