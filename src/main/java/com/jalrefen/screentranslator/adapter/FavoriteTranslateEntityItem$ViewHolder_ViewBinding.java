/*
 * Binds each view field of a FavoriteTranslateEntityItem.ViewHolder to the view with the matching
 * id under a source view, and clears those fields again on unbind. The constructor does all twelve
 * lookups at once and keeps the holder in target. unbind needs that target: it nulls every field
 * and then target itself, so a second unbind call throws.
 */
package com.jalrefen.screentranslator.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrefen.expandablelayout.ExpandableLayout;
import com.jalrefen.screentranslator.R;

public class FavoriteTranslateEntityItem$ViewHolder_ViewBinding<T extends FavoriteTranslateEntityItem.ViewHolder> implements Unbinder {
  /**
   * Holds the bound holder from construction until unbind sets it to null; null is the marker that
   * the bindings are already cleared.
   */
  protected T target;

  public FavoriteTranslateEntityItem$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is absent under
    // source or the view has another type. So a row layout that lacks any of these ids, or uses a
    // different widget class for one, cannot be bound at all.
    target.translatorIcon = Utils.findRequiredViewAsType(source, R.id.translator_icon, "field 'translatorIcon'", ImageView.class);
    target.textSrc = Utils.findRequiredViewAsType(source, R.id.textSrc, "field 'textSrc'", TextView.class);
    target.textDst = Utils.findRequiredViewAsType(source, R.id.textDst, "field 'textDst'", TextView.class);
    target.languagesSrc = Utils.findRequiredViewAsType(source, R.id.languages_src, "field 'languagesSrc'", TextView.class);
    target.languagesDst = Utils.findRequiredViewAsType(source, R.id.languages_dst, "field 'languagesDst'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menu'", LinearLayout.class);
    target.textbox = Utils.findRequiredViewAsType(source, R.id.textbox, "field 'textbox'", LinearLayout.class);
    target.expandableLayout = Utils.findRequiredViewAsType(source, R.id.expandableLayout, "field 'expandableLayout'", com.jalrefen.expandablelayout.ExpandableLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.wait = Utils.findRequiredViewAsType(source, R.id.wait, "field 'wait'", ProgressBar.class);
    target.favorite = Utils.findRequiredViewAsType(source, R.id.favorite, "field 'favorite'", ImageView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
  }

  /**
   * Throws if the bindings are already cleared. Otherwise it clears every bound view and the
   * target, so the views can be freed.
   */
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.translatorIcon = null;
    target.textSrc = null;
    target.textDst = null;
    target.languagesSrc = null;
    target.languagesDst = null;
    target.menu = null;
    target.textbox = null;
    target.expandableLayout = null;
    target.date = null;
    target.wait = null;
    target.favorite = null;
    target.share = null;

    // Cleared after the fields so that any later unbind call hits the null check above instead of
    // touching the holder again.
    this.target = null;
  }
}
