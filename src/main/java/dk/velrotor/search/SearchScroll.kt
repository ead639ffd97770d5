package dk.velrotor.search

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Highest item count seen so far, shared by every scroll listener
internal var maxItemCount: Int = 0

/**
 * onScrolledToEnd fires once per growth of the list. The count must first exceed every count seen
 * before, and then a scroll state change must find the list within 4 items of its end.
 * maxItemCount is shared, so one listener's growth counts for all.
 */
fun RecyclerView.addOnScrolledToEndListener(onScrolledToEnd: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        private val threshold = 4
        private var armed = true

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val lm = layoutManager as LinearLayoutManager
            val firstVisible = lm.J()
            val total = lm.Y()
            val visible = lm.Y1()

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
