package com.jalrefen.screentranslator.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.NativeExpressAdView;
import com.jalrefen.screentranslator.R;

/**
 * Fills in the ad view of an AdEntityItem holder. This fails if the layout has no
 * NativeExpressAdView with the adHistory id.
 */
public class AdEntityItem$ViewHolder_ViewBinding<T extends AdEntityItem.ViewHolder> implements Unbinder {
    protected T target;

    public AdEntityItem$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.adHistory = Utils.findRequiredViewAsType(source, R.id.adHistory, "field 'adHistory'", NativeExpressAdView.class);
    }

    /**
     * Throws if the bindings are already cleared. Otherwise it clears every bound view and the
     * target, so the views can be freed.
     */
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.adHistory = null;

        this.target = null;
    }
}
