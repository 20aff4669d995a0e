// Stand-in for FlexibleAdapter's IFlexible: the row contract the adapter calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {
    boolean isEnabled();

    boolean isHidden();

    boolean isSelectable();

    boolean isDraggable();

    boolean isSwipeable();

    /** also the view type */
    int getLayoutRes();

    void setHidden(boolean hidden);

    void setSelectable(boolean selectable);

    void setSwipeable(boolean swipeable);

    VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
