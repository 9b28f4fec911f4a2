/*
 * Downloads items on background threads into the app's files directory, one thread per URL,
 * tracked in a concurrent map. Each job writes a .part file and renames it only if it still owns
 * its map entry. A cancel removes the entry and deletes the partial file, so it takes effect at
 * once even while the thread is blocked reading. init must run first.
 */
package offline

import android.content.Context
import downloads.DownloadRequest
import downloads.Downloadable
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

object DownloadHelper {

    private lateinit var directory: File
    private val jobs = ConcurrentHashMap<String, Thread>()

    fun init(context: Context) {
        directory = context.filesDir
    }

    /**
     * The name is the text after the last '/', so a URL ending in /episode.mp3 gives episode.mp3,
     * and items sharing that segment share a file.
     */
    private fun file(item: Downloadable) = File(directory, item.getDownloadUrl().substringAfterLast('/'))

    private fun partialFile(item: Downloadable) = File(file(item).path + ".part")

    fun downloadItem(request: DownloadRequest) {
        val item = request.episode
        val job = thread(start = false) {
            val partial = partialFile(item)
            try {
                URL(item.getDownloadUrl()).openStream().use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var count = input.read(buffer)
                        while (count >= 0 && !Thread.currentThread().isInterrupted) {
                            output.write(buffer, 0, count)
                            count = input.read(buffer)
                        }
                    }
                }
                // A cancelled job is no longer in jobs
                if (jobs.remove(item.getDownloadUrl(), Thread.currentThread())) partial.renameTo(file(item))
            } catch (e: IOException) {
            } finally {
                jobs.remove(item.getDownloadUrl(), Thread.currentThread())
                partial.delete()
            }
        }
        // The job is registered before it starts, so even a transfer that ends at once finds its
        // own entry. A second request for the same URL replaces the first job's entry.
        jobs[item.getDownloadUrl()] = job
        job.start()
    }

    fun isDownloaded(item: Downloadable) = file(item).exists()

    fun isDownloading(item: Downloadable) = jobs.containsKey(item.getDownloadUrl())

    fun cancelDownload(request: DownloadRequest) {
        // Removing the entry first makes isDownloading false at once, before the thread sees the
        // interrupt.
        jobs.remove(request.episode.getDownloadUrl())?.interrupt()
        partialFile(request.episode).delete()
    }

    fun deleteDownload(request: DownloadRequest) = file(request.episode).delete()
}
