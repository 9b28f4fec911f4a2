/*
 * Shared LiveData list of play bar items, with lookup of the items on either side of the one now
 * playing.
 */
package playbaritems

import androidx.lifecycle.MutableLiveData

object PlayBarItems {

    private val items = MutableLiveData<List<PlayBarItem>>()

    fun getItems() = items

    fun setItems(list: List<PlayBarItem>) {
        items.value = list
    }

    fun getPreviousItem() = itemBesideNowPlaying(-1)

    fun getNextItem() = itemBesideNowPlaying(1)

    // Wraps around; null when no item is playing
    private fun itemBesideNowPlaying(step: Int): PlayBarItem? {
        val list = items.value ?: return null
        val index = list.indexOfFirst { it.getType() == PlayBarItem.Type.NOW_PLAYING }
        // Adding list.size keeps the index non-negative. With four items, index 3 and step 1 give
        // 0, and index 0 and step -1 give 3. An empty list returns null before any modulo.
        return if (index < 0) null else list[(index + step + list.size) % list.size]
    }
}
