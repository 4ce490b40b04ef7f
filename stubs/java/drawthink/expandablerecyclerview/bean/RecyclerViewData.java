// Stand-in for ExpandableRecyclerView's RecyclerViewData: one group, its children and whether it is expanded; written for this app's calls.
package drawthink.expandablerecyclerview.bean;

import java.util.List;

public class RecyclerViewData<T, S> {
    private final T groupData;
    private final List<S> childList;
    private boolean expand;

    public RecyclerViewData(T groupData, List<S> childList, boolean isExpand) {
        this.groupData = groupData;
        this.childList = childList;
        this.expand = isExpand;
    }

    public T getGroupData() {
        return groupData;
    }

    public List<S> getChildList() {
        return childList;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
