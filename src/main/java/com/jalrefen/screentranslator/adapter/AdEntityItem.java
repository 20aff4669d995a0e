/*
 * Describes one ad row in a FlexibleAdapter list. It inflates the item_ad layout, binds the native
 * express ad view into its holder with Butter Knife, and requests an ad each time the row is
 * bound. The row cannot be hidden, selected, dragged or swiped, and the setters for those flags do
 * nothing.
 */
package com.jalrefen.screentranslator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jalrefen.screentranslator.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class AdEntityItem implements IFlexible<AdEntityItem.ViewHolder> {

    public AdEntityItem() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_ad;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AdEntityItem.ViewHolder holder, int position, List payloads) {
        // A fresh request is built and loaded on every bind, so a row that is recycled or bound
        // again asks for a new ad each time.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        holder.adHistory.loadAd(adRequest);
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * This setter and the two below ignore their argument, so isHidden, isSelectable and
     * isSwipeable stay false.
     */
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
    public AdEntityItem.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to the
        // parent.
        return new AdEntityItem.ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    static class ViewHolder extends FlexibleViewHolder {

        @BindView(R.id.adHistory)
        NativeExpressAdView adHistory;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
