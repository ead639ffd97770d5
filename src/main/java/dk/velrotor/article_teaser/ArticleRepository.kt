/*
 * Loads the narrated articles for a customer and catalog from the local database on the IO
 * dispatcher, and wraps the result in a Resource.
 */
package dk.velrotor.article_teaser

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.NarratedArticle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resource.Resource

class ArticleRepository {

    suspend fun getTeasersNarratedArticles(
        customer: String,
        catalog: Int
    ): Resource<List<NarratedArticle>> = withContext(Dispatchers.IO) {
        // runCatching turns any exception thrown by the database call into Resource.Error, so it
        // does not propagate to the caller.
        runCatching { Resource.Success(DatabaseHelper.getDatabaseHelper().getNarratedArticles(customer, catalog)) }
            .getOrElse { Resource.Error(it) }
    }
}
