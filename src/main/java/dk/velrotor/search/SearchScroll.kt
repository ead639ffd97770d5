package dk.velrotor.search

import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * onScrolledToEnd fires once per growth of the list. The count must first exceed every count seen
 * before by this listener since the list last shrank, and then a scroll state change must find the
 * list within 4 items of its end.
 */
fun RecyclerView.addOnScrolledToEndListener(onScrolledToEnd: () -> Unit) {
    // The list sits in the page's list of modules, which would take every drag: a drag that
    // starts on the list scrolls the list
    addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) recyclerView.parent.requestDisallowInterceptTouchEvent(true)
            return false
        }
    })
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        private val threshold = 4
        private var armed = true
        // Highest item count seen so far by this listener
        private var maxItemCount: Int = 0

        // Also called after a layout that changed the items: a list that shrank was replaced, and
        // its growth counts from anew
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if ((layoutManager as LinearLayoutManager).itemCount < maxItemCount) {
                maxItemCount = 0
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val lm = layoutManager as LinearLayoutManager
            val firstVisible = lm.findFirstVisibleItemPosition()
            val total = lm.itemCount
            val visible = lm.childCount

            if (armed && total > maxItemCount) {
                armed = false
                maxItemCount = total
            }

            if (!armed && total - firstVisible <= visible + threshold) {
                // Close enough to the end of the list
                onScrolledToEnd()

                armed = true // re-arm for the next round
            }
        }
    })
}
