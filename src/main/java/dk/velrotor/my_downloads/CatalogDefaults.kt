package dk.velrotor.my_downloads

import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog

class CatalogDefaults {
    companion object {
        /**
         * Shared by all callers and never cleared here.
         */
        private val selectedCatalogs = mutableListOf<Catalog>()
        private val defaultPartialContent: AbstractCatalogData.PartialContent =
            AbstractCatalogData.PartialContent.Full

        // Placeholder catalog filled with dummy values
        private val placeholderCatalog: Catalog =
            Catalog(
                0,
                "0",
                "0",
                0,
                0,
                0,
                0,
                0,
                0,
                "0",
                "0",
                false,
                false,
                "0",
                defaultPartialContent.toString(),
                0
            )

        /**
         * Always returns the same instance.
         */
        fun getPlaceholder(): Catalog {
            return placeholderCatalog
        }

        /**
         * Each call appends the same placeholder again and returns the shared list itself, not a
         * copy.
         */
        fun selectWithPlaceholder(): MutableList<Catalog> {
            selectedCatalogs.add(getPlaceholder())
            return selectedCatalogs
        }
    }
}
