/*
 * Lets the user pick up to three tags in a bottom dialog. Chosen names appear as label views in an
 * upper flow layout ahead of a trailing input box, and a lower TagFlowLayout lists every known tag
 * as selectable positions. setData supplies the current and full tag lists before the view is
 * built; setup then shows the current tags, adds the input box and preselects matching entries
 * below. Typing a name and pressing done adds it as a label and records it in addTags, while
 * tapping a lower entry adds or removes its label. The finish button hands the typed names and the
 * selected entries to the ISelectedCall callback.
 */
package com.bririlor.petbook.chat.dialog;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlor.core.utils.ViewUtil;
import com.bririlor.petbook.R;
import com.bririlor.petbook.chat.bean.TagEnity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * 底部弹出的标签编辑对话框：可新建标签或从已有标签中选择
 */
public class AddTagBottomDialog extends BaseBottomDialogFragment implements View.OnClickListener {

    /**
     * Holds the input box once setup finishes. Before that, initData reuses it for throwaway
     * boxes, and other code sets its text as a way to feed a name to addLabel.
     */
    private EditText editText;
    private FlowLayout topFlowLayout;
    private TagFlowLayout bottomFlowLayout;
    private LinearLayout.LayoutParams params;
    private List<TagEnity> label_list = new ArrayList<>();
    private List<TagEnity> all_label_List = new ArrayList<>();
    private TagAdapter<TagEnity> tagAdapter;
    private ISelectedCall call;
    /**
     * Labels currently shown above, in display order; labelStates is parallel, so index i of one
     * describes index i of the other.
     */
    final List<TextView> labels = new ArrayList<>();
    final List<Boolean> labelStates = new ArrayList<>();
    /**
     * Selected positions in all_label_List, kept in step with the lower layout by its select
     * listener.
     */
    final Set<Integer> set = new HashSet<>();
    /**
     * Names typed into the input box that produced a new label.
     */
    private List<String> addTags = new ArrayList<>();
    @Override
    public void initAndSetupView(@Nullable View view) {
        // Order matters: initView sets the layouts and params the later steps use, and
        // initEditText runs after initData so the field ends up as the visible input box.
        initView(view);
        initData();
        initEditText();
        initAllLableLayout();
    }

    /**
     * Must be called before the view is set up, because initData and initAllLableLayout read these
     * lists then. A null argument keeps the current list, and a non-null one is stored by
     * reference.
     */
    public void setData(List<TagEnity> label_list , List<TagEnity> all_label_List){
        if(label_list != null){
            this.label_list = label_list;
        }

        if(all_label_List != null)
            this.all_label_List = all_label_List;

    }

    public void setCallBack(ISelectedCall call){
        this.call = call;
    }

    private void initView(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tvFinish).setOnClickListener(this);
        topFlowLayout = view.findViewById(R.id.topFlowlayout);
        bottomFlowLayout = view .findViewById(R.id.bottomFlowlayout);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One shared params object, so every label and the input box get the same 20 by 10 pixel
        // margins.
        params.setMargins(20, 10, 20, 10);
    }

    private void initData(){
        if(label_list.size() == 0){
            return;
        }

        for(int i = 0 ; i < label_list.size() ;i++) {
            // Each existing tag goes through a temporary EditText only to reuse addLabel's
            // duplicate check; these boxes are never added to the layout.
            editText = new EditText(topFlowLayout.getContext());
            editText.setText(label_list.get(i).getName());
            addLabel(editText);
        }
    }

    private void initEditText() {

        editText = new EditText(topFlowLayout.getContext());
        editText.setHint("创建新标签");
        editText.setMinEms(4);
        editText.setTextSize(13f);
        editText.setPadding(30, 20, 30, 20);
        // Caps a new tag name at five characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editText.setBackgroundResource(R.drawable.label_add);
        editText.setHintTextColor(Color.parseColor("#b4b4b4"));
        editText.setTextColor(Color.parseColor("#adadad"));
        editText.setLayoutParams(params);
        topFlowLayout.addView(editText);
        //添加监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the marked state of labels, stripping their " ×" suffix.
                tagNormal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setSingleLine();
        //设置回车点击事件
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action, or an attempt once three labels exist, falls through to the
                // limit toast and returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE && labels.size() < 3) {
                    String s = editText.getText().toString();
                    if (TextUtils.isEmpty(s)) {
                        tagNormal();
                    } else {
                        // Only typed names that make a new label go into addTags; names picked
                        // from the bottom list are reported through the selected positions instead.
                        if (addLabel(editText)) {
                            addTags.add(s);
                        }
                    }
                    return true;
                }
                ViewUtil.toast("最多添加3个标签！");
                return false;
            }
        });
    }

    private void initAllLableLayout() {
        tagAdapter = new TagAdapter<TagEnity>(all_label_List) {
            @Override
            public View getView(FlowLayout parent, int position, final TagEnity enity) {
                TextView view = (TextView) getLayoutInflater().inflate(R.layout.view_item_txt, parent, false);
                view.setText(enity.getName());
                return view;
            }
        };
        bottomFlowLayout.setAdapter(tagAdapter);

        if(label_list.size() != 0){
            for(int i = 0 ; i < label_list.size() ;i++){
                // Every entry of the full list whose name equals a current tag is preselected, so
                // duplicate names below are all marked.
                for(int j = 0 ; j < all_label_List.size(); j++){
                    if(TextUtils.equals(label_list.get(i).getName(), all_label_List.get(j).getName())){
                        Log.d("AddTagDialog","index = " + j);
                        set.add(j);
                    }
                }
            }

            tagAdapter.setSelectedList(set);
        }

        bottomFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // With no labels the tapped name is added straight away, since the three-label
                // limit cannot be reached yet.
                if(labels.size() == 0){
                    editText.setText(all_label_List.get(position).getName());
                    addLabel(editText);
                    return false;
                }
                List<String> list = new ArrayList<>();
                for (int i = 0; i < labels.size(); i++) {
                    list.add(labels.get(i).getText().toString());
                }

                // A name already shown as a label is removed from the top, so a second tap undoes
                // the first.
                if(list.contains(all_label_List.get(position).getName())){
                    for(int i = 0 ; i < list.size() ;i++){
                        if(all_label_List.get(position).getName().equals(list.get(i))){
                            topFlowLayout.removeView(labels.get(i));
                            labels.remove(i);
                        }
                    }
                }else{
                    if(labels.size() < 3){
                        editText.setText(all_label_List.get(position).getName());
                        addLabel(editText);
                    }else{
                        ViewUtil.toast("最多添加3个标签！");
                        return false;
                    }
                }

                return false;
            }
        });

        bottomFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Mirrors the lower layout's selection so delByTest can edit it and push it back.
                set.clear();
                set.addAll(selectPosSet);
            }
        });

    }

    private boolean addLabel(EditText editText) {
        final String baseName = editText.getText().toString();
        // An empty name adds nothing yet reports true.
        if (baseName.equals("")) {
            return true;
        }
        for (TextView labelTmp : labels) {
            // A duplicate name only clears the input and returns false; no second label is created.
            if (labelTmp.getText().toString().equals(baseName)) {
                editText.setText("");
                editText.requestFocus();
                return false;
            }
        }

        //实例化标签
        TextView label_get = getTag(editText.getText().toString());
        labels.add(label_get);
        labelStates.add(false);

        topFlowLayout.addView(label_get);

        // The new label was appended after the input box, so this moves the box back to the end;
        // e.g. children [A, input] become [A, input, B] and then [A, B, input].
        editText.bringToFront();
        editText.setText("");
        editText.requestFocus();

        return true;
    }

    private void delByTest(String testValue) {
        for (int i = 0; i < all_label_List.size(); i++) {
            // Matches on the entity's string form plus the " ×" suffix that marked labels carry,
            // then pushes the trimmed selection back to the adapter.
            if ((String.valueOf(all_label_List.get(i)) + " " + "×").equals(testValue)) {
                set.remove(i);
            }
        }

        tagAdapter.setSelectedList(set);
    }

    private void tagNormal() {
        for (int i = 0; i < labelStates.size(); i++) {
            // Only labels flagged true are reset to the normal background and color, so calling
            // this with no flags set changes nothing.
            if (labelStates.get(i)) {
                TextView tvTmp = labels.get(i);
                tvTmp.setText(tvTmp.getText().toString().replace(" " + "×", ""));
                labelStates.set(i, false);
                tvTmp.setBackgroundResource(R.drawable.label_normal);
                tvTmp.setTextColor(Color.parseColor("#00FF00"));
            }
        }
    }

    private TextView getTag(String s) {
        TextView label_get = new TextView(topFlowLayout.getContext());
        label_get.setTextSize(13f);
        //设置背景
        label_get.setBackgroundResource(R.drawable.label_normal);
        label_get.setTextColor(ContextCompat.getColor(topFlowLayout.getContext(),R.color.white_color));
        label_get.setText(s);
        label_get.setPadding(30, 10, 30, 10);
        label_get.setLayoutParams(params);
        return label_get;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                break;
            case R.id.tvFinish:
                if(call != null){
                    List<TagEnity> tagEnities = new ArrayList<>();
                    // Entries come from the lower layout's selected positions, not from the label
                    // views above.
                    for(Integer integer:bottomFlowLayout.getSelectedList()){
                        tagEnities.add(all_label_List.get(integer));
                    }
                    call.onSelected(addTags, tagEnities);
                }


                break;
            default:
                break;
        }

        // Both the back and finish buttons close the dialog. Back closes it without calling the
        // callback, as does finish when no callback was set.
        dismiss();
    }

    @Override
    public int setLayoutId() {
        return R.layout.dialog_bottom_edit_tag;
    }

    @Override
    public boolean touchOutsideCancelable() {
        return false;
    }

    /**
     * Receives the typed new names and the chosen existing entries when finish is pressed.
     */
    public interface ISelectedCall{
        public void onSelected(List<String> addTags,List<TagEnity> selectedLabels);
    }
}
