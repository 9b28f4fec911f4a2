/*
 * Shared playback state: it holds the current item and position and notifies listeners of each
 * change. Listeners run synchronously, in registration order, on the calling thread.
 */
package playback

// Sound output, a device, is left out
object Player {

    private val listeners = mutableListOf<PlayerListener>()
    private var currentItem: PlayableItem? = null
    private var positionMs = 0L

    fun addListener(listener: PlayerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlayerListener) = listeners.remove(listener)

    fun getCurrentService() = currentItem

    fun play(item: PlayableItem) {
        currentItem = item
        // The position resets before listeners run, so they read 0 for the new item.
        positionMs = 0
        listeners.forEach { it.onCurrentItemChanged(item) }
    }

    fun getDurationMs() = currentItem?.getDurationMs() ?: 0L

    fun seekTo(ms: Long) {
        positionMs = ms
        listeners.forEach { it.onPlayerEvent(PlayerEvent.SEEK) }
    }

    fun getPositionMs() = positionMs
}
