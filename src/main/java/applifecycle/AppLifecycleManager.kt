/*
 * Forwards back presses to subscribed listeners only while the play bar is marked expanded, so the
 * activity can let an unhandled press finish it.
 */
package applifecycle

class AppLifecycleManager {

    private val listeners = mutableListOf<AppLifecycleListener>()
    private var playBarExpanded = false

    fun subscribe(listener: AppLifecycleListener) {
        listeners.add(listener)
    }

    fun unsubscribe(listener: AppLifecycleListener) {
        listeners.remove(listener)
    }

    fun setPlayBarExpanded(expanded: Boolean) {
        playBarExpanded = expanded
    }

    // True when an expanded play bar took the back press
    fun onBackPressed(): Boolean {
        if (!playBarExpanded) return false
        listeners.forEach { it.onBackPressed() }
        return true
    }
}
