/*
 * Publishes the configured stations followed by the on-demand items as the shared play bar list;
 * startup must be set before setup runs.
 */
package com.renvolia.templateapp.core.viewmodel.view.playbar

import appcore.StartupConfig
import playbaritems.PlayBarItem
import playbaritems.PlayBarItems
import viewmodels.BaseVM

class TAPlayBarVM : BaseVM<Any>() {

    fun setup() {
        StartupConfig.startup.let { startup ->
            PlayBarItems.setItems((startup.stations + startup.odItems).map { PlayBarItem(it) })
        }
    }
}
