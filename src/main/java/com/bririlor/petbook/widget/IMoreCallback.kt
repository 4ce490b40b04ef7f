/*
 * Declares a load-more callback that receives the TypeDetailView, an id and a page number.
 */
package com.bririlor.petbook.widget

interface IMoreCallback {
    fun onLoadMore(detailView: TypeDetailView, id: Int, page: Int)
}
