/*
 * Callback for back presses forwarded by the lifecycle manager; the default does nothing.
 */
package applifecycle

interface AppLifecycleListener {
    fun onBackPressed() {}
}
