/*
 * One shared instance: whatever catalog is set stays visible to every caller of getInstance until
 * it is replaced or set to null.
 */
package com.velrotor.reader.base.utils

import com.velrotor.reader.base.model.Catalog

/**
 * The issue whose articles are being read.
 */
class ArticleDataHolder private constructor() {
    private var catalog: Catalog? = null

    fun getCatalog(): Catalog? = catalog

    fun setCatalog(catalog: Catalog?) {
        this.catalog = catalog
    }

    companion object {
        private val instance = ArticleDataHolder()

        fun getInstance(): ArticleDataHolder = instance
    }
}
