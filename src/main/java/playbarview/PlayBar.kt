/*
 * Vertical layout that shows or hides every child after the first according to an observed state.
 * A tap is reported as a request for the opposite state, and the view changes only when the
 * observed value does.
 */
package playbarview

import android.content.Context
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

// Collapsed it shows only its first child
class PlayBar(context: Context) : LinearLayout(context) {

    /**
     * Starts as UNKNOWN, so the first COLLAPSED or EXPANDED value from the LiveData always
     * applies.
     */
    private var state = PlayBarState.UNKNOWN

    init {
        orientation = VERTICAL
    }

    fun getState() = state

    fun showExpandHint() {
        Toast.makeText(context, "Tap to expand", Toast.LENGTH_SHORT).show()
    }

    fun bind(playBarState: MutableLiveData<PlayBarState>, listener: PlayBarListener) {
        val observer = Observer<PlayBarState> { newState ->
            if (newState != state) {
                state = newState
                for (i in 1 until childCount) getChildAt(i).visibility = if (state == PlayBarState.EXPANDED) VISIBLE else GONE
                listener.onPlayBarStateChanged(state)
            }
        }
        playBarState.observeForever(observer)
        listener.onStateDisposerCreated { playBarState.removeObserver(observer) }
        setOnClickListener {
            // The tap only asks the listener; the state itself waits for the LiveData to deliver
            // the new value.
            listener.onPlayBarStateChanged(if (state == PlayBarState.EXPANDED) PlayBarState.COLLAPSED else PlayBarState.EXPANDED)
        }
        listener.onPlayBarReady(this)
    }
}
