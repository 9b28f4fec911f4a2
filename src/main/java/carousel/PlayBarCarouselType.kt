/*
 * Lets the owner clear the carousel's menu highlight and fetch transition pairs for neighbouring
 * items.
 */
package carousel

import android.view.View
import androidx.core.util.Pair

interface PlayBarCarouselType {

    fun closeMenu()

    fun getTransitionPairsForPreviousItem(): List<Pair<View, String>>

    fun getTransitionPairsForNextItem(): List<Pair<View, String>>
}
