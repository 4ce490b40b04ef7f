// Stand-in for ExpandableRecyclerView's BaseRecyclerViewAdapter: maps groups and their expanded children to rows; tapping a group expands or collapses it. Written for this app's calls.
package drawthink.expandablerecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import drawthink.expandablerecyclerview.bean.RecyclerViewData;
import drawthink.expandablerecyclerview.holder.BaseViewHolder;

public abstract class BaseRecyclerViewAdapter<T, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context ctx;
    private final List<RecyclerViewData<T, S>> allDatas;

    public BaseRecyclerViewAdapter(Context ctx, List<RecyclerViewData<T, S>> datas) {
        this.ctx = ctx;
        this.allDatas = datas;
    }

    public abstract VH createRealViewHolder(Context ctx, View view, int viewType);

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    public abstract void onBindGroupHolder(VH holder, int groupPos, int position, T groupData);

    public abstract void onBindChildpHolder(VH holder, int groupPos, int childPos, int position, S childData);

    /** True lets several groups be open at once; false closes the others when one opens. */
    public boolean canExpandAll() {
        return true;
    }

    private int childCount(RecyclerViewData<T, S> data) {
        return data.isExpand() && data.getChildList() != null ? data.getChildList().size() : 0;
    }

    /** {groupPos, childPos} of a row; childPos is -1 for a group row. */
    private int[] locate(int position) {
        int row = 0;
        for (int g = 0; g < allDatas.size(); g++) {
            if (row == position) {
                return new int[]{g, -1};
            }
            row++;
            int n = childCount(allDatas.get(g));
            if (position < row + n) {
                return new int[]{g, position - row};
            }
            row += n;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerViewData<T, S> data : allDatas) {
            count += 1 + childCount(data);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] == -1 ? BaseViewHolder.VIEW_TYPE_GROUP : BaseViewHolder.VIEW_TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == BaseViewHolder.VIEW_TYPE_GROUP ? getGroupView(parent) : getChildView(parent);
        return createRealViewHolder(ctx, view, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] at = locate(position);
        final RecyclerViewData<T, S> data = allDatas.get(at[0]);
        if (at[1] == -1) {
            onBindGroupHolder(holder, at[0], position, data.getGroupData());
            holder.groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean open = !data.isExpand();
                    if (open && !canExpandAll()) {
                        for (RecyclerViewData<T, S> other : allDatas) {
                            other.setExpand(false);
                        }
                    }
                    data.setExpand(open);
                    notifyDataSetChanged();
                }
            });
        } else {
            onBindChildpHolder(holder, at[0], at[1], position, data.getChildList().get(at[1]));
        }
    }
}
