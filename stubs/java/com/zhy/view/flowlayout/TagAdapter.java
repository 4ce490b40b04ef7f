// Stand-in for TagAdapter (com.zhy.view.flowlayout): the data and views of a TagFlowLayout plus its preselected positions; written for this app's calls.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    final Set<Integer> preselected = new HashSet<>();
    /** The TagFlowLayout showing this adapter, told when the preselection changes. */
    TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * There are no onSelected or unSelected hooks here, unlike the library's adapter.
     */
    public abstract View getView(FlowLayout parent, int position, T t);

    /** Preselects these positions; a layout already showing the adapter rebuilds with them. */
    public void setSelectedList(Set<Integer> set) {
        preselected.clear();
        preselected.addAll(set);
        if (layout != null) {
            layout.rebuild();
        }
    }
}
