package com.bririlor.petbook.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bririlor.core.image.ImageLoader
import com.bririlor.petbook.R
import com.bririlor.petbook.flows.bean.TypeAccountEntity
import com.bririlor.petbook.flows.bean.TypeAccountMoreEntity
import com.bririlor.petbook.flows.bean.TypeEntity

/**
 * One category of the type detail screen: its header and bills, with a "more" control that asks
 * the callback for the next page until the server reports page_end.
 */
class TypeDetailView(context: Context) : LinearLayout(context) {

    /**
     * Null until setupData runs; a tap on "more" before then does nothing.
     */
    private var entity: TypeEntity? = null
    private var callback: IMoreCallback? = null

    // The first page comes with setupData, so "more" asks for page 2 first.
    private var page = 2
    /**
     * Counts every row added, from the first page and from each later page.
     */
    private var shown = 0

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_type_detail, this)
        findViewById<TextView>(R.id.tvTypeMore).setOnClickListener {
            val item = entity ?: return@setOnClickListener
            // The page asked for is passed on and the next one is counted; a failed load hands it
            // back through setPage.
            val requested = page
            // The counter is advanced before the callback runs, so a second tap during a slow load
            // asks for the page after.
            page = requested + 1
            callback?.onLoadMore(this, item.id, requested)
        }
    }

    fun setupData(entity: TypeEntity, callback: IMoreCallback) {
        this.entity = entity
        this.callback = callback
        findViewById<TextView>(R.id.tvTypeName).text = entity.name
        findViewById<TextView>(R.id.tvTypeCount).text = resources.getString(R.string.type_detail_count, entity.count)
        findViewById<TextView>(R.id.tvTypeAmount).text = entity.amount
        ImageLoader.load(entity.image_x2, findViewById<ImageView>(R.id.ivTypeIcon))
        addRows(entity.accountings)
        // Before any "more" page, the control shows while fewer rows are shown than the category's
        // count; for example, 10 rows of 25 keeps it visible.
        showMore(shown < entity.count)
    }

    fun setupMoreData(more: TypeAccountMoreEntity) {
        addRows(more.accountings)
        // After a "more" page, only the server's page_end flag decides, and the count is no longer
        // compared.
        showMore(!more.page_end)
    }

    /**
     * Lets the callback put the counter back after a failed load, so the next tap asks for the
     * same page again.
     */
    fun setPage(page: Int) {
        this.page = page
    }

    private fun addRows(list: List<TypeAccountEntity>?) {
        val container = findViewById<LinearLayout>(R.id.llTypeItems)
        // A null list adds no rows and leaves the count unchanged.
        list?.forEach { item ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_type_detail, container, false)
            row.findViewById<TextView>(R.id.tvItemTitle).text = item.note
            row.findViewById<TextView>(R.id.tvItemSubtitle).text = item.log_time
            row.findViewById<TextView>(R.id.tvItemPrice).text = item.amount
            container.addView(row)
            shown++
        }
    }

    private fun showMore(show: Boolean) {
        findViewById<TextView>(R.id.tvTypeMore).visibility = if (show) View.VISIBLE else View.GONE
    }
}
