/*
 * Horizontally scrolling row of one text page per play bar item, rebuilt whenever the observed
 * list changes. Each page is as wide as the carousel, so the scroll offset maps to a page index.
 * Page changes, taps, long presses and the observer's disposer go to the listener given in bind.
 * Transition pairs for neighbouring items find the page at that item's index in the last list.
 */
package carousel

import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.playbar.PlayBarItemVM
import playbaritems.PlayBarItem
import playbaritems.PlayBarItems

class PlayBarCarousel(context: Context) : HorizontalScrollView(context), PlayBarCarouselType {

    private val pages = LinearLayout(context)
    private var items = emptyList<PlayBarItem>()
    /**
     * Index of the page last reported through onPageChanged; it starts at 0, so nothing fires
     * until another page is reached.
     */
    private var page = 0
    private var listener: PlayBarCarouselListener? = null

    init {
        addView(pages)
    }

    fun bind(
        playBarItems: MutableLiveData<List<PlayBarItem>>,
        listener: PlayBarCarouselListener,
        onMenuRequested: (PlayBarItemVM) -> Unit
    ) {
        this.listener = listener
        val observer = Observer<List<PlayBarItem>> { list ->
            items = list
            pages.removeAllViews()
            list.forEachIndexed { index, item ->
                val vm = PlayBarItemVM(item)
                pages.addView(TextView(context).apply {
                    text = vm.getTitle()
                    transitionName = "play_bar_item_$index"
                    // The tapped view becomes the shared-element pair for a station, built only
                    // when the transition provider is asked for it.
                    setOnClickListener { page ->
                        listener.onItemSelected(vm)
                        (item.getItem() as? Startup.Station)?.let { station ->
                            listener.onStationClicked(station) { pairsOf(page) }
                        }
                    }
                    setOnLongClickListener {
                        onMenuRequested(vm)
                        isActivated = true
                        true
                    }
                })
            }
        }
        playBarItems.observeForever(observer)
        // Removing the observer is left to the listener through this disposer; until then
        // observeForever keeps the carousel referenced by the LiveData.
        listener.onCarouselDisposerCreated { playBarItems.removeObserver(observer) }
        listener.onCarouselReady(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Gives every page the carousel's full width, the width that onScrollChanged divides by.
        for (i in 0 until pages.childCount) pages.getChildAt(i).layoutParams.width = MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (width == 0) return
        // Rounds to the nearest page: with width 480 and offset 970, (970 + 240) / 480 = 2.
        val nearest = (l + width / 2) / width
        if (nearest != page && nearest < items.size) {
            page = nearest
            listener?.onPageChanged(items[nearest])
        }
    }

    override fun closeMenu() {
        for (i in 0 until pages.childCount) pages.getChildAt(i).isActivated = false
    }

    private fun pairsOf(page: View?): List<Pair<View, String>> =
        if (page == null) emptyList() else listOf(Pair(page, page.transitionName))

    /**
     * An item not in the list gives index -1, for which getChildAt returns null and pairsOf an
     * empty list.
     */
    private fun pageOf(item: PlayBarItem?) = pages.getChildAt(items.indexOf(item))

    override fun getTransitionPairsForPreviousItem() = pairsOf(pageOf(PlayBarItems.getPreviousItem()))

    override fun getTransitionPairsForNextItem() = pairsOf(pageOf(PlayBarItems.getNextItem()))
}
