/*
 * Wraps a playable for the play bar and reports it as now playing only while it equals the
 * player's current item. A null item is always available.
 */
package playbaritems

import playback.PlayableItem
import playback.Player

class PlayBarItem(private val item: PlayableItem?) {

    enum class Type { NOW_PLAYING, AVAILABLE }

    fun getItem() = item

    fun getType() =
        if (item != null && item == Player.getCurrentService()) Type.NOW_PLAYING else Type.AVAILABLE
}
