/*
 * Holds the parsed startup configuration and the selected station as process-wide state, and
 * exposes the configuration's contact values through getters. startup must be assigned before any
 * getter that reads it, or the lateinit access throws.
 */
package appcore

import com.renvolia.templateapp.core.startup.Startup
import playback.Player
import playback.ServiceMetaData

object StartupConfig {

    lateinit var startup: Startup

    private var currentStation: Startup.Station? = null

    /**
     * The result is empty or holds type once, because Startup.features lists each enum entry at
     * most once.
     */
    fun getFeatures(type: Startup.FeatureType) = startup.features.filter { it == type }

    fun getCurrentServiceMetaData(): ServiceMetaData =
        Player.getCurrentService() ?: object : ServiceMetaData {}

    fun getEmailAddress(): String? = startup.email

    fun getPhoneNumber(): String? = startup.phone

    fun getSmsNumber(): String? = startup.sms

    fun getSmsPrompt(): String? = startup.smsPrompt

    fun getWhatsAppNumber(): String? = startup.whatsApp

    fun getRecordMessageEmails() = startup.recordMessageEmails

    fun isSetDefaultStationAllowed() = startup.setDefaultStationAllowed

    fun getCurrentStation() = currentStation

    fun setCurrentStation(station: Startup.Station?) {
        currentStation = station
    }
}
