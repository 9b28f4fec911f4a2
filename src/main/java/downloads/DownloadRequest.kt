/*
 * Pairs a title with the item whose URL the download helper fetches.
 */
package downloads

class DownloadRequest(val title: String, val episode: Downloadable)
