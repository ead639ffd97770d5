/*
 * Contract through which a tapped provisional item is reported.
 */
package dk.velrotor.archive

import com.velrotor.reader.base.model.ProvisionalKt

interface ArchiveModuleApi {
    fun onItemClicked(provisionalItem: ProvisionalKt.ProvisionalItem)
}
