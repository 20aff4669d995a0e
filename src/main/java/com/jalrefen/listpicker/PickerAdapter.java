/*
 * Feeds a RecyclerView from its own copy of a list of picker items, drawing items with the
 * selected flag as headers and the rest as clickable rows. A click on a row calls the listener
 * with the bound position and item. The dialog then maps that position back to the list it last
 * passed to replaceItems.
 */
package com.jalrefen.listpicker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PickerAdapter extends RecyclerView.Adapter {
    private List<ListPicker.Item> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public PickerAdapter(List<ListPicker.Item> items) {
        // Copies the list, so that replaceItems never clears the caller's list.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * View type 0 inflates the header layout and type 1 the row layout. Both layouts need a text
     * view with id text, which ViewHolder looks up.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The position is captured when the row is bound. replaceItems calls notifyDataSetChanged, so
     * rows are bound again and get their new positions.
     */
    public void bindHolder(ViewHolder holder, final int position) {
        holder.textView.setText(items.get(position).getLabel());

        // Only regular items (view type 1) are clickable, headers are not
        if (getItemViewType(position) == 1) {
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position, items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a header from createItem returns 0, and an item built with the public
        // constructor returns 1.
        return items.get(position).isSelected() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    public PickerAdapter setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    interface OnItemClickListener {
        void onItemClick(View v, int position, ListPicker.Item item);
    }

    /**
     * Clears before copying. The dialog passes either its allItems or a fresh filtered list, never
     * this adapter's own list.
     */
    public void replaceItems(List<ListPicker.Item> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
