/*
 * Compound LinearLayout that inflates view_add_bill into itself and shows a bill's note as its
 * title and its category as its subtitle. setupDate fills it from a BillDetailEntity and makes a
 * click open BillEditActivity for that bill's id. setupDataFromChat fills it from an AccountEntity
 * and adds no click handling. getSubtitleStr reads the shown subtitle back, trimmed.
 */
package com.bririlor.petbook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.bririlor.petbook.R
import com.bririlor.petbook.activity.BillEditActivity
import com.bririlor.petbook.chat.bean.AccountEntity
import com.bririlor.petbook.chat.bean.BillDetailEntity

class AddBillItem : LinearLayout {
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating into this layout puts tvTitle and tvSubTitle among its own children, which is
        // why the setters find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_add_bill, this)
    }

    fun setTitle(title: String) {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
    }

    fun setSubTitle(subtitle: String) {
        val tvSubtitle = findViewById<TextView>(R.id.tvSubTitle)
        tvSubtitle.text = subtitle
    }

    fun setupDate(entity: BillDetailEntity?) {
        // A null entity leaves the view as it was, including any click listener set before.
        if(entity != null){
            setTitle(entity.note)
            var cateStr = ""
            // For example, parent "Food" with child "Snacks" gives "Food-Snacks", a parent alone
            // gives "Food", and no names give an empty subtitle.
            if(!entity.category?.parent?.name.isNullOrEmpty() && !entity.category?.name.isNullOrEmpty()){
                cateStr = entity.category?.parent?.name + "-" +entity.category?.name
            }else{
                // An empty parent name counts as missing, so a child name alone is shown.
                cateStr = entity.category?.parent?.name?.takeIf { it.isNotEmpty() }?:entity.category?.name?:""
            }
            setSubTitle(cateStr)
            setOnClickListener{
                // The listener captures the entity, so each click opens the id that was set last.
                it.context.startActivity(BillEditActivity.makeIntent(it.context,entity.id))
            }
        }
    }

    fun setupDataFromChat(account: AccountEntity) {
        setTitle(account.note)
        var cateStr = ""
        if(!account.category?.parent?.name.isNullOrEmpty() && !account.category?.name.isNullOrEmpty()){
            cateStr = account.category?.parent?.name + "-" +account.category?.name
        }else{
            // Same fallback as setupDate: the non-empty parent name, else the child name, else an
            // empty string.
            cateStr = account.category?.parent?.name?.takeIf { it.isNotEmpty() }?:account.category?.name?:""
        }
        setSubTitle(cateStr)
    }
    fun getSubtitleStr(): String?{
        val tvSubtitle =  findViewById<TextView>(R.id.tvSubTitle)
        return tvSubtitle.text.toString().trim()
    }
}
