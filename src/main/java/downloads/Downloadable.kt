/*
 * Anything that can be saved offline; the URL also names the stored file.
 */
package downloads

interface Downloadable {

    fun getDownloadTitle(): String

    fun getDownloadUrl(): String
}
