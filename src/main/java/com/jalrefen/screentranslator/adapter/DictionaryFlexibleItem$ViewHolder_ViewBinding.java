/*
 * Fills a dictionary row holder's title, description and download views from its inflated layout,
 * and clears them again on unbind.
 */
package com.jalrefen.screentranslator.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrefen.screentranslator.R;

public class DictionaryFlexibleItem$ViewHolder_ViewBinding<T extends DictionaryFlexibleItem.ViewHolder> implements Unbinder {
    protected T target;

    /**
     * Each lookup throws if its id is missing from the row layout or the view has another type,
     * and the quoted description names the field in the error.
     */
    public DictionaryFlexibleItem$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", ImageView.class);
    }

    /**
     * Throws if the bindings are already cleared. Otherwise it clears every bound view and the
     * target, so the views can be freed.
     */
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.description = null;
        target.download = null;

        // This is nulled last, so a second unbind call finds null and throws.
        this.target = null;
    }
}
