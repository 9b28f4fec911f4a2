/*
 * On-demand entry read from JSON that can be played and downloaded. Absent fields give empty
 * strings, a missing durationMs gives 0, and the download title repeats the display title.
 */
package com.renvolia.templateapp.core.od

import downloads.Downloadable
import org.json.JSONObject
import playback.PlayableItem

class ODItem(private val json: JSONObject) : PlayableItem, Downloadable {

    override fun getTitle(): String = json.optString("title")

    override fun getSubtitle(): String = json.optString("subtitle")

    override fun getImageUrl(): String = json.optString("image")

    override fun getDurationMs() = json.optLong("durationMs")

    override fun getDownloadTitle() = getTitle()

    override fun getDownloadUrl(): String = json.optString("url")
}
