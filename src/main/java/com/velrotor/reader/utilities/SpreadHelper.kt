package com.velrotor.reader.utilities

import com.velrotor.reader.base.model.Spread

/**
 * Lays an issue's pages out as spreads: the front page alone on the right, then facing pages, the
 * last page alone on the left when the count is even.
 */
object SpreadHelper {
    @JvmStatic
    fun getSpreads(pageCount: Int): List<Spread> =
        listOf(Spread(0, 1)) + (2..pageCount step 2).map { Spread(it, if (it < pageCount) it + 1 else 0) }

    /** The spread of the front page. */
    @JvmStatic
    fun getFirstSpread(): Spread = Spread(0, 1)

    /** The spread after the front page. */
    @JvmStatic
    fun getSecondSpread(): Spread = Spread(2, 3)
}
