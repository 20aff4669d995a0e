/*
 * Connects each view field of a translation row's holder to the view with the matching id in the
 * row layout, and unbind clears them again. The constructor fills all fourteen fields in one pass.
 * unbind undoes that once, nulling each field and then the stored target.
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
import com.jalrefen.listpicker.ListPicker;
import com.jalrefen.screentranslator.R;

public class TranslateEntityItem$ViewHolder_ViewBinding<T extends TranslateEntityItem.ViewHolder> implements Unbinder {
  /**
   * Holder whose fields were filled. It is null after unbind, and unbind checks this to detect a
   * second call.
   */
  protected T target;

  /**
   * Each lookup searches source by id and casts the view to the requested class. ButterKnife's
   * helper throws with the quoted field name when a view is missing or has another type, so a
   * layout lacking any of these ids fails here rather than later with a null field.
   */
  public TranslateEntityItem$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.translatorIcon = Utils.findRequiredViewAsType(source, R.id.translator_icon, "field 'translatorIcon'", ImageView.class);
    target.textSrc = Utils.findRequiredViewAsType(source, R.id.textSrc, "field 'textSrc'", TextView.class);
    target.textDst = Utils.findRequiredViewAsType(source, R.id.textDst, "field 'textDst'", TextView.class);
    target.languagesSrc = Utils.findRequiredViewAsType(source, R.id.languages_src, "field 'languagesSrc'", TextView.class);
    target.languagesDst = Utils.findRequiredViewAsType(source, R.id.languages_dst, "field 'languagesDst'", ListPicker.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menu'", LinearLayout.class);
    target.textbox = Utils.findRequiredViewAsType(source, R.id.textbox, "field 'textbox'", LinearLayout.class);
    target.expandableLayout = Utils.findRequiredViewAsType(source, R.id.expandableLayout, "field 'expandableLayout'", ExpandableLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.wait = Utils.findRequiredViewAsType(source, R.id.wait, "field 'wait'", ProgressBar.class);
    target.favorite = Utils.findRequiredViewAsType(source, R.id.favorite, "field 'favorite'", ImageView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.retranslate = Utils.findRequiredViewAsType(source, R.id.retranslate, "field 'retranslate'", ImageView.class);
    target.arrowImage = Utils.findRequiredViewAsType(source, R.id.arrow_image, "field 'arrowImage'", ImageView.class);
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
    target.retranslate = null;
    target.arrowImage = null;

    // Clearing the target last makes any further unbind call throw instead of nulling fields a
    // second time.
    this.target = null;
  }
}
