/*
 * Orders provisional items newest first by reversing the comparison of their publicationDate
 * texts.
 */
package dk.velrotor.archive

import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem

class PublicationDateComparator : Comparator<ProvisionalItem> {

    override fun compare(item1: ProvisionalItem, item2: ProvisionalItem): Int {
        // Swapped arguments reverse the natural order.
        return compareValues(item2.publicationDate, item1.publicationDate)
    }
}
