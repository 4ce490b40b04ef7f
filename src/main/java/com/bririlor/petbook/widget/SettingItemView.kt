/*
 * Settings row that inflates view_setting_item into itself and takes its title from the
 * settingTitle XML attribute at construction. setupData can later replace the title and attach a
 * click handler.
 */
package com.bririlor.petbook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bririlor.petbook.R

class SettingItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this)
        // A missing attribute gives a null title.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)
        val title = typeArray.getString(R.styleable.SettingItemView_settingTitle)
        // The TypedArray is returned with recycle right after the single read.
        typeArray.recycle()
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    fun setupData(title: String, event: View.OnClickListener?) {
        findViewById<TextView>(R.id.tvTitle).text = title
        // Wrapping the listener makes the row clickable even when event is null; a tap then does
        // nothing, and otherwise it forwards the clicked row view.
        setOnClickListener { event?.onClick(it) }
    }
}
