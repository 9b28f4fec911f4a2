/*
 * Exposes a play bar item's title and subtitle for display, giving null when the item or its
 * playable is null.
 */
package com.renvolia.templateapp.viewmodel.adapter.playbar

import playbaritems.PlayBarItem

class PlayBarItemVM(private val playBarItem: PlayBarItem?) {

    fun getPlayBarItem() = playBarItem

    fun getTitle() = playBarItem?.getItem()?.getTitle()

    fun getSubtitle() = playBarItem?.getItem()?.getSubtitle()
}
