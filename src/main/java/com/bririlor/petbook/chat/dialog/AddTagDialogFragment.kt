/*
 * Offers a dialog where the user either types a new tag or picks an existing one from a flow
 * layout of at most nine tags, and reports the choice through ISelectedItemEvent. Typed tags are
 * reported with isAdd true and picked tags with isAdd false, and the dialog dismisses itself after
 * either. Callers chain setData and setSelectedEvemt before showing it, because setupView builds
 * the adapter from tagList once, when the view is created. Text is trimmed before use, and blank
 * input never produces a tag.
 */
package com.bririlor.petbook.chat.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import com.bririlor.petbook.R
import com.bririlor.petbook.chat.bean.TagEnity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.dialog_add_tag.*

class AddTagDialogFragment : BaseDialog(),TextView.OnEditorActionListener {

    // When null, choices are not reported, but the dialog still closes.
    var selectedEvent:ISelectedItemEvent? = null

    var tagList: List<TagEnity>? = null
    // The keyboard Done action turns non-blank trimmed text into a new tag and returns true to
    // consume the event; other actions or blank text return false and leave the dialog open.
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if(!TextUtils.isEmpty(dialog_edit.text.trim().toString())) {
                if (!TextUtils.isEmpty(dialog_edit.text.trim().toString())) {
                    val enity = TagEnity()
                    enity.name = dialog_edit.text.trim().toString()

                    selectedEvent?.getSelected(enity, true)
                }
                dismiss()
                return true
            }
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assumes a dialog window already exists, since the !! calls throw otherwise; the
        // transparent background leaves only the layout's own drawing visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_add_tag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because the synthetic view accessors need the
        // inflated view.
        setupView()
    }

    private fun setupView() {
        tvDialogBtnCancel.setOnClickListener { dismiss() }
        dialog_edit.setOnEditorActionListener(this)
        // Works like the Done action, except that blank input is silently ignored and the dialog
        // stays open.
        tvDialogBtnOk.setOnClickListener {
            if(!TextUtils.isEmpty(dialog_edit.text.trim().toString())) {
                val enity = TagEnity()
                enity.name = dialog_edit.text.trim().toString()
                selectedEvent?.getSelected(enity, true)
                dismiss()
            }
        }


        // tagList must be set through setData before the view is created; later changes do not
        // reach this adapter.
        dialog_flow_layout.adapter = object: TagAdapter<TagEnity>(tagList) {
            override fun getView(parent: FlowLayout?, position: Int, t: TagEnity?): View {

                // Each tag is its own inflated TextView; a null entity leaves its text null.
                val tvtag = LayoutInflater.from(activity).inflate(R.layout.view_item_txt, parent, false) as TextView
                tvtag.text = t?.name
                return tvtag
            }

        }

        dialog_flow_layout.onTagClickListener = object : TagFlowLayout.OnTagClickListener{
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The position indexes tagList, the same list the adapter was built from, so it
                // must not be changed after setupView has run.
                Toast.makeText(parent!!.context, tagList!![position].name, Toast.LENGTH_SHORT).show()
                // isAdd false tells the listener that the tag came from the existing list and is
                // not newly typed.
                selectedEvent?.let {
                    it.getSelected(tagList!![position], false)
                }
                dismiss()
                return true
            }

        }
    }

    // Returns this so that setup calls can be chained.
    fun setSelectedEvemt(event: ISelectedItemEvent): AddTagDialogFragment{
        this.selectedEvent = event
        return this
    }
    // Only the first nine tags are offered
    fun setData(list: List<TagEnity>): AddTagDialogFragment {
        // For example, a list of 12 tags keeps indices 0 to 8, while a list of 9 or fewer is used
        // as it is.
        tagList = if(list.size > 9){
            list.subList(0,9)
        }else {
            list
        }
        return this
    }

    // isAdd is true for a typed tag and false for one picked from the list.
    interface ISelectedItemEvent{
        fun getSelected(enity: TagEnity, isAdd: Boolean)
    }

}
