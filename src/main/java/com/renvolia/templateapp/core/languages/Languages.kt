/*
 * Parses a language JSON into languages, each with a code and a table of UI strings read by key on
 * demand. getJSONArray, getJSONObject and getString make a missing languages array, code or
 * strings object throw during parsing. A missing string key yields null only when it is read.
 */
package com.renvolia.templateapp.core.languages

import org.json.JSONObject

class Languages(json: JSONObject) {

    val languages = json.getJSONArray("languages").let { array ->
        (0 until array.length()).map { Language(array.getJSONObject(it)) }
    }

    class Language(json: JSONObject) {

        val code: String = json.getString("code")
        val strings = Strings(json.getJSONObject("strings"))

        class Strings(private val json: JSONObject) {

            // optString with a null fallback gives null for an absent key, so callers supply their
            // own default, as the share title does with an empty string.
            private fun text(key: String): String? = json.optString(key, null)

            fun getOptions_menu_share() = text("options_menu_share")

            fun getOptions_menu_call_studio() = text("options_menu_call_studio")

            fun getOptions_menu_whatsapp() = text("options_menu_whatsapp")

            fun getOptions_menu_sms() = text("options_menu_sms")

            fun getOptions_menu_email() = text("options_menu_email")

            fun getOptions_menu_record_message() = text("options_menu_record_message")

            fun getSet_default_station() = text("set_default_station")

            fun getPodcasts_menu_option_download_start() = text("podcasts_menu_option_download_start")

            fun getPodcasts_menu_option_download_cancel() = text("podcasts_menu_option_download_cancel")

            fun getPodcasts_menu_option_download_delete() = text("podcasts_menu_option_download_delete")
        }
    }
}
