/*
 * Wires the translate screen's views into a TranslateActivity in the style of Butter Knife's view
 * bindings. The constructor finds each required view by id in the given root and stores it in the
 * activity's field. For eleven of those views it also attaches a debounced click listener that
 * forwards to the activity's single onViewClicked handler. The eleven clickable views are kept in
 * this class's own fields as well, so unbind can detach their listeners after it has cleared the
 * activity's fields. The constructor runs once; unbind may follow once, and a second call throws.
 */
package com.jalrefen.screentranslator.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.jalrefen.listpicker.ListPicker;
import com.jalrefen.screentranslator.R;

/**
 * The binding is generic over T so it also serves a subclass of TranslateActivity, and it touches
 * only fields reachable through that type.
 */
public class TranslateActivity_ViewBinding<T extends TranslateActivity> implements Unbinder {
    /**
     * This field is null after unbind, and that null is how unbind detects a repeat call.
     */
    protected T target;

    /**
     * Each of these eleven fields keeps one clickable view. This lets unbind remove its listener
     * without going through the activity's fields, which unbind has already nulled by then.
     */
    private View viewEdit;

    private View viewShare;

    private View viewFavorite;

    private View viewFullscreen;

    private View viewClose;

    private View viewCopy;

    private View viewButtonSend;

    private View viewText;

    private View viewTranslator;

    private View viewMic;

    private View viewSwap;

    /**
     * A missing id or a wrong view type makes Butter Knife throw, with the quoted description in
     * the message. Lookups run in order, so a failure leaves the fields bound before it already
     * set on the target.
     */
    public TranslateActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // This variable is reused for each clickable view: the view is found, cast into the
        // target's field, saved in its own field, then given a listener.
        View view;
        view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onViewClicked'");
        target.edit = Utils.castView(view, R.id.edit, "field 'edit'", ImageView.class);
        viewEdit = view;
        // Butter Knife's debouncing listener drops further clicks on debounced views until the
        // main thread has processed the first one, so a quick double tap reaches onViewClicked
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every clickable view calls this same handler, which must tell them apart by the
                // view passed in. The listener captures the final target parameter, so it holds
                // the activity until it is removed.
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onViewClicked'");
        target.share = Utils.castView(view, R.id.share, "field 'share'", ImageView.class);
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'onViewClicked'");
        target.favorite = Utils.castView(view, R.id.favorite, "field 'favorite'", ImageView.class);
        viewFavorite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fullscreen, "field 'fullscreen' and method 'onViewClicked'");
        target.fullscreen = Utils.castView(view, R.id.fullscreen, "field 'fullscreen'", ImageView.class);
        viewFullscreen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onViewClicked'");
        target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.text, "field 'text' and method 'onViewClicked'");
        // The translated text view is clickable too, so taps on it reach onViewClicked just as
        // taps on the buttons do.
        target.text = Utils.castView(view, R.id.text, "field 'text'", TextView.class);
        viewText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.copy, "field 'copy' and method 'onViewClicked'");
        target.copy = Utils.castView(view, R.id.copy, "field 'copy'", Button.class);
        viewCopy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views bound with findRequiredViewAsType get no listener and are not kept in this class;
        // for them, unbind only nulls the activity's fields.
        target.inputText = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'inputText'", EditText.class);
        target.buttonSendWait = Utils.findRequiredViewAsType(source, R.id.button_send_wait, "field 'buttonSendWait'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.button_send, "field 'buttonSend' and method 'onViewClicked'");
        target.buttonSend = Utils.castView(view, R.id.button_send, "field 'buttonSend'", AppCompatImageView.class);
        viewButtonSend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.translator, "field 'translator' and method 'onViewClicked'");
        target.translator = Utils.castView(view, R.id.translator, "field 'translator'", AppCompatImageView.class);
        viewTranslator = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.swap, "field 'swap' and method 'onViewClicked'");
        target.swap = Utils.castView(view, R.id.swap, "field 'swap'", AppCompatImageView.class);
        viewSwap = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.textScrollView = Utils.findRequiredViewAsType(source, R.id.text_scroll_view, "field 'textScrollView'", ScrollView.class);
        target.layoutEdit = Utils.findRequiredViewAsType(source, R.id.layout_edit, "field 'layoutEdit'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.mic, "field 'mic' and method 'onViewClicked'");
        target.mic = Utils.castView(view, R.id.mic, "field 'mic'", AppCompatImageView.class);
        viewMic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.layoutView = Utils.findRequiredViewAsType(source, R.id.layout_view, "field 'layoutView'", LinearLayout.class);
        target.listPickerLangsFrom = Utils.findRequiredViewAsType(source, R.id.list_picker_langs_from, "field 'listPickerLangsFrom'", ListPicker.class);
        target.listPickerLangsTo = Utils.findRequiredViewAsType(source, R.id.list_picker_langs_to, "field 'listPickerLangsTo'", ListPicker.class);
        // The field name adView does not match its id, so the layout must keep the id
        // adViewTranslateActivity for this lookup to succeed.
        target.adView = Utils.findRequiredViewAsType(source, R.id.adViewTranslateActivity, "field 'adView'", AdView.class);
        target.selectLanguagesPanel = Utils.findRequiredViewAsType(source, R.id.select_languages_panel, "field 'selectLanguagesPanel'", LinearLayout.class);
        target.currentDictionaryTitle = Utils.findRequiredViewAsType(source, R.id.current_dictionary_title, "field 'currentDictionaryTitle'", TextView.class);
    }

    /**
     * Throws if the bindings are already cleared. Otherwise it clears every bound view, removes the
     * click listeners and clears the target, so the views can be freed.
     */
    public void unbind() {
        // The target is copied to a local so its fields can be cleared through it before
        // this.target is nulled at the end.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // All twenty-one fields set on the activity are cleared, including the ten with no
        // listener, so the activity stops holding these views once it is unbound.
        target.edit = null;
        target.share = null;
        target.favorite = null;
        target.fullscreen = null;
        target.close = null;
        target.text = null;
        target.copy = null;
        target.inputText = null;
        target.buttonSendWait = null;
        target.buttonSend = null;
        target.translator = null;
        target.swap = null;
        target.textScrollView = null;
        target.layoutEdit = null;
        target.mic = null;
        target.layoutView = null;
        target.listPickerLangsFrom = null;
        target.listPickerLangsTo = null;
        target.adView = null;
        target.selectLanguagesPanel = null;
        target.currentDictionaryTitle = null;

        // Listeners are removed through the saved views because the activity's fields above are
        // already null. Removing them also drops each listener's captured reference to the
        // activity.
        viewEdit.setOnClickListener(null);
        viewEdit = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewFavorite.setOnClickListener(null);
        viewFavorite = null;
        viewFullscreen.setOnClickListener(null);
        viewFullscreen = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewCopy.setOnClickListener(null);
        viewCopy = null;
        viewButtonSend.setOnClickListener(null);
        viewButtonSend = null;
        viewText.setOnClickListener(null);
        viewText = null;
        viewTranslator.setOnClickListener(null);
        viewTranslator = null;
        viewMic.setOnClickListener(null);
        viewMic = null;
        viewSwap.setOnClickListener(null);
        viewSwap = null;

        // This is nulled last, so a later unbind call sees null and throws.
        this.target = null;
    }
}
