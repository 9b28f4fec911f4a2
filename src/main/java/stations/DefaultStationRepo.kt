/*
 * Saves the chosen default station id in preferences and resolves it back to a configured station.
 * Before preferences init, saving does nothing and lookup gives null; an id that is no longer
 * configured also gives null.
 */
package stations

import appcore.StartupConfig
import common.PreferencesManager

object DefaultStationRepo {

    fun setDefaultStation(stationId: String) {
        PreferencesManager.getPreferences()?.edit()?.putString("default_station", stationId)?.apply()
    }

    fun getDefaultStation() =
        PreferencesManager.getPreferences()?.getString("default_station", null)?.let { id ->
            StartupConfig.startup.stations.firstOrNull { it.getStationId() == id }
        }
}
