// Stand-in for FlexibleAdapter's IFlexible: the real-named form of c_2, one type with it.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.b.c_2;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder> extends c_2<VH> {
    VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);

    @Override
    default RecyclerView.ViewHolder b(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(adapter, inflater, parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    default void a(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter, (VH) holder, position, payloads);
    }
}
