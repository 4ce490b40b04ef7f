// Stand-in for ExpandableRecyclerView's BaseViewHolder: finds the group row's root view by the subclass's id; written for this app's calls.
package drawthink.expandablerecyclerview.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE_GROUP = 1;
    public static final int VIEW_TYPE_CHILD = 2;

    /** The group row's root (tap target), or null in a child holder. */
    public View groupView;

    public BaseViewHolder(Context ctx, View itemView, int viewType) {
        super(itemView);
        if (viewType == VIEW_TYPE_GROUP) {
            groupView = itemView.findViewById(getGroupViewResId());
        }
    }

    public abstract int getChildViewResId();

    public abstract int getGroupViewResId();
}
