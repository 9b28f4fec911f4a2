/*
 * Callbacks from the carousel to its owner: scroll page changes, taps, readiness, and the disposer
 * that stops it observing items. The transition provider for a station click is evaluated only
 * when called.
 */
package carousel

import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.playbar.PlayBarItemVM
import disposal.Disposer
import playbaritems.PlayBarItem
import transitions.TransitionProvider

interface PlayBarCarouselListener {

    fun onPageChanged(playBarItem: PlayBarItem)

    fun onCarouselDisposerCreated(disposer: Disposer)

    fun onItemSelected(vm: PlayBarItemVM)

    fun onStationClicked(station: Startup.Station, transitionProvider: TransitionProvider?)

    fun onCarouselReady(playBarCarouselType: PlayBarCarouselType)
}
