/*
 * Describes one dictionary row in a FlexibleAdapter list. The row shows the entity's title and
 * description, plus a download or delete icon chosen by its selected flag. Taps go to an optional
 * click listener as an adapter position. Callers build an item with the chained setters and must
 * call setDictionaryEntity before the row is bound. Lombok generates the getters, including
 * isSelected for the boolean field.
 */
package com.jalrefen.screentranslator.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.rest.ServerUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import lombok.Getter;

public class DictionaryFlexibleItem implements IFlexible<DictionaryFlexibleItem.ViewHolder> {

    /**
     * bindViewHolder reads this without a null check, so binding an item whose entity was never
     * set throws NullPointerException.
     */
    @Getter
    private ServerUtils.ServerApi.DictionaryEntity dictionaryEntity;
    @Getter
    private OnItemClickListener itemClickListener;
    /**
     * This flag only picks the icon. It is separate from the adapter's selection, since
     * isSelectable always returns false.
     */
    @Getter
    boolean selected = false;

    public DictionaryFlexibleItem() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_dictionary;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, DictionaryFlexibleItem.ViewHolder holder, int position, List payloads) {
        holder.title.setText(dictionaryEntity.title);
        holder.description.setText(dictionaryEntity.description);

        // Selected items offer deletion, the others a download
        if (selected) {
            holder.download.setImageDrawable(holder.rootView.getResources().getDrawable(R.drawable.ic_delete_grey));
        } else {
            holder.download.setImageDrawable(holder.rootView.getResources().getDrawable(R.drawable.ic_download));
        }

        if (getItemClickListener() != null) {
            // The position is read when the row is tapped, so the listener gets the item's place
            // in the list even if rows have moved since it was bound.
            holder.rootView.setOnClickListener(view -> getItemClickListener().onItemClick(holder.getAdapterPosition()));
        }
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * This always returns false and setSelectable ignores its argument; the selected field changes
     * only through setSelected.
     */
    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setHidden(boolean hidden) {

    }

    @Override
    public void setSelectable(boolean selectable) {

    }

    @Override
    public void setSwipeable(boolean swipeable) {

    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public DictionaryFlexibleItem.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // The adapter argument is unused here because this holder is a plain
        // RecyclerView.ViewHolder.
        return new DictionaryFlexibleItem.ViewHolder(inflater.inflate(getLayoutRes(), parent, false));
    }

    /**
     * Returns this so setSelected and setDictionaryEntity can be chained. The new icon shows only
     * when the row is bound again.
     */
    public DictionaryFlexibleItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public DictionaryFlexibleItem setDictionaryEntity(ServerUtils.ServerApi.DictionaryEntity dictionaryEntity) {
        this.dictionaryEntity = dictionaryEntity;
        return this;
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Receives holder.getAdapterPosition() at tap time, which is RecyclerView.NO_POSITION (-1) if
     * the row has left the adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.description)
        TextView description;

        @BindView(R.id.download)
        ImageView download;

        /**
         * This is the same view as itemView, kept to reach resources and to set the row's click
         * listener.
         */
        View rootView;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
