/*
 * Compound row that inflates view_multiple_account into itself and shows a title beside an amount
 * prefixed with ¥. setupData can bold both texts and add 20px of bottom padding, or strike through
 * the amount and grey out both texts. The flags only add styling, so a view keeps earlier bold or
 * strike-through styling when setupData is called again with false.
 */
package com.bririlor.petbook.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.bririlor.petbook.R

class MultipleAccountItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_multiple_account, this)
    }

    fun setupData(title: String, subtitle: String, isBold: Boolean = false, centerLine: Boolean = false) {
        findViewById<TextView>(R.id.tvMultipleTitle).text = title
        // For example, "25.00" is shown as "¥25.00".
        findViewById<TextView>(R.id.tvMultipleSubtitle).text = "¥" + subtitle
        if (isBold) {
            findViewById<TextView>(R.id.tvMultipleTitle).setTypeface(Typeface.DEFAULT_BOLD)
            findViewById<TextView>(R.id.tvMultipleSubtitle).setTypeface(Typeface.DEFAULT_BOLD)
            setPadding(0, 0, 0, 20)
        }
        if (centerLine) {
            val paint = findViewById<TextView>(R.id.tvMultipleSubtitle).paint
            // Strike-through is added to the existing paint flags, such as anti-aliasing.
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            // Both texts are greyed, so the whole row reads as struck out.
            findViewById<TextView>(R.id.tvMultipleTitle).setTextColor(Color.parseColor("#D6D6D6"))
            findViewById<TextView>(R.id.tvMultipleSubtitle).setTextColor(Color.parseColor("#D6D6D6"))
        }
    }
}
