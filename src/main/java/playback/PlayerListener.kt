/*
 * Receives item changes and seek events from the player, synchronously.
 */
package playback

interface PlayerListener {

    fun onCurrentItemChanged(item: PlayableItem?)

    fun onPlayerEvent(event: PlayerEvent?)
}
