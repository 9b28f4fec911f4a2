/*
 * Callbacks from the play bar: state requests and changes, its observer disposer, and readiness.
 */
package playbarview

import disposal.Disposer

interface PlayBarListener {

    fun onPlayBarStateChanged(state: PlayBarState) {}

    fun onStateDisposerCreated(disposer: Disposer)

    fun onPlayBarReady(playBar: PlayBar)
}
