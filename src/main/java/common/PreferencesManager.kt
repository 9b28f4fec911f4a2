/*
 * Keeps the application context rather than the caller's, so no activity is retained. Before init,
 * getStore and getPreferences return null.
 */
package common

import android.content.Context
import android.content.SharedPreferences

object PreferencesManager {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    // Null until the start has handed over the context
    fun getStore() = if (context == null) null else this

    fun getPreferences(): SharedPreferences? =
        context?.getSharedPreferences("preferences", Context.MODE_PRIVATE)
}
