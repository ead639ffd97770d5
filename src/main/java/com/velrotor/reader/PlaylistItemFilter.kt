/*
 * Acts as a predicate over item and source pairs and keeps a pair only when its AudioItem is
 * non-null.
 */
package com.velrotor.reader

import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.AudioItem

private object PlaylistItemFilter : (Pair<AudioItem, AudioTrackingSource>) -> Boolean {
    override fun invoke(pair: Pair<AudioItem, AudioTrackingSource>): Boolean {
        return pair.first != null
    }
}
