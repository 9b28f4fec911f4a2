/*
 * Display metadata for a playing service; every getter defaults to null, so implementers override
 * only what they have.
 */
package playback

interface ServiceMetaData {

    fun getImageUrl(): String? = null

    fun getImageErrorUrl(): String? = null

    fun getImageErrorRes(): Int? = null

    fun getTitle(): String? = null

    fun getSubtitle(): String? = null
}
