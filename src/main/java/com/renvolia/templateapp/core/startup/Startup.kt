/*
 * Parses the startup JSON into stations, on-demand items, enabled features and contact values, all
 * at construction. Every key is optional: missing arrays become empty lists and missing texts or
 * flags take the opt defaults.
 */
package com.renvolia.templateapp.core.startup

import com.renvolia.templateapp.core.od.ODItem
import org.json.JSONArray
import org.json.JSONObject
import playback.PlayableItem

// An absent text is ""
class Startup(json: JSONObject) {

    enum class FeatureType { SLEEP_TIMER }

    class Station(private val json: JSONObject) : PlayableItem {

        /**
         * Unlike the other getters, a missing id gives null, so a lookup by a non-null id never
         * matches a station without one.
         */
        fun getStationId(): String? = json.optString("id", null)

        fun getWebUrl(): String = json.optString("webUrl")

        override fun getTitle(): String = json.optString("name")

        override fun getSubtitle(): String = json.optString("slogan")

        override fun getImageUrl(): String = json.optString("logo")
    }

    /**
     * The !! runs only for a non-empty range, which needs array to be non-null.
     */
    private fun list(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { array!!.get(it) }

    val stations = list(json.optJSONArray("stations")).map { Station(it as JSONObject) }
    val odItems = list(json.optJSONArray("odItems")).map { ODItem(it as JSONObject) }
    /**
     * Keeps only names that match a FeatureType; the result follows enum order and holds each
     * feature once, however often it is listed.
     */
    val features = list(json.optJSONArray("features")).let { names ->
        FeatureType.entries.filter { it.name in names }
    }
    val email = json.optString("email")
    val phone = json.optString("phone")
    val sms = json.optString("sms")
    val smsPrompt = json.optString("smsPrompt")
    val whatsApp = json.optString("whatsApp")
    val recordMessageEmails = list(json.optJSONArray("recordMessageEmails")).map { "$it" }.toTypedArray()
    val setDefaultStationAllowed = json.optBoolean("setDefaultStationAllowed")
}
