package dk.velrotor.my_downloads

import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog

class CatalogDefaults {
    companion object {
        /**
         * Holds just the placeholder after each selectWithPlaceholder call.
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
         * Each call gives a new list that holds the placeholder once.
         */
        fun selectWithPlaceholder(): MutableList<Catalog> {
            selectedCatalogs.clear()
            selectedCatalogs.add(getPlaceholder())
            return selectedCatalogs.toMutableList()
        }
    }
}
