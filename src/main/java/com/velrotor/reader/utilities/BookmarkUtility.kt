package com.velrotor.reader.utilities

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Article

object BookmarkUtility {
    /**
     * Bookmarks an article, or removes its bookmark; with markAllContent the bookmark keeps the
     * article's whole text.
     */
    @JvmStatic
    fun toggleBookmark(article: Article?, markAllContent: Boolean) {
        article ?: return
        DatabaseHelper.getDatabaseHelper().toggleBookmark(article, markAllContent)
    }
}
