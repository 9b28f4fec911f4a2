/*
 * Something the player can play; play hands the item itself to the shared player.
 */
package playback

interface PlayableItem : ServiceMetaData {

    fun play() = Player.play(this)

    // 0 for a live station
    fun getDurationMs() = 0L
}
