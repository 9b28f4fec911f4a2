/*
 * Classifies the player's current item: a station counts as live, and any other playable as on
 * demand. It also decides which contact actions each state permits.
 */
package metadata

import com.renvolia.templateapp.core.startup.Startup
import playback.Player

object MetaDataStates {

    fun getCurrentState() = when (Player.getCurrentService()) {
        null -> MetaDataState.NONE
        is Startup.Station -> MetaDataState.LIVE
        else -> MetaDataState.ON_DEMAND
    }

    fun isContactAllowed(state: MetaDataState) = state == MetaDataState.LIVE

    fun isContactAllowedForSharedMenu(state: MetaDataState) = state != MetaDataState.NONE
}
