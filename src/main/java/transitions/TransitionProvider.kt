/*
 * Supplies shared-element view and name pairs when a transition is about to start.
 */
package transitions

import android.view.View
import androidx.core.util.Pair

fun interface TransitionProvider {
    fun getTransitionPairs(): List<Pair<View, String>>
}
