/*
 * Represents one saved translation as a row in a flexible history list. It carries the entity's
 * fields, binds a recycled holder's views and controls, and writes user changes back to the
 * translations table by entity_id. The language picker and the translator dialog each start an
 * async translation. Its listener restores the waiting views, updates the database row, then
 * updates this item's fields and the shown text. Rows coordinate through the default EventBus: a
 * row that opens or closes posts its own ExpandableLayout, and every other registered row
 * collapses its own in hideEvent. filter decides which rows a search constraint keeps.
 */
package com.jalrefen.screentranslator.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalrefen.expandablelayout.ExpandableLayout;
import com.jalrefen.listpicker.ListPicker;
import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.screentranslator.model.database.TranslateEntity;
import com.jalrefen.screentranslator.translate.TranslateEngine;
import com.jalrefen.screentranslator.util.AppHelper;
import com.jalrefen.screentranslator.util.TextSimilarity;
import com.orhanobut.logger.Logger;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TranslateEntityItem extends TranslateEntity implements IFilterable, IFlexible {

    /**
     * Layout of the holder this item was last bound to, which hideEvent and collapse act on. It
     * stays null until the first bind.
     */
    ExpandableLayout expandableLayout;
    /**
     * Distance helper used by filter, which keeps a row when either text is within a distance of 2
     * of the constraint.
     */
    TextSimilarity similarity = new TextSimilarity(1, 1, 1, 1);
    private Activity activity;
    private FlexibleAdapter adapter;
    /**
     * Taken once in the constructor as a new list, so later changes to dataList do not reach it.
     */
    private List<TranslateEntityItem> otherItems;
    /**
     * Filled by setupLanguagePicker together with languageCodes. The code treats the two lists as
     * parallel: a code's index in languageCodes selects its name here.
     */
    private List<String> languageNames;
    private List<String> languageCodes;
    /**
     * Which text share and retranslate use. Every bind sets it to the source text.
     */
    private TextFocus focusedText;

    /**
     * Keeps only the entries of dataList that are translation items, in list order, and ignores
     * other flexible items such as headers.
     */
    public TranslateEntityItem(Activity activity, FlexibleAdapter adapter, List<IFlexible> dataList) {
        this.activity = activity;
        this.adapter = adapter;

        otherItems = new ArrayList<>();

        for (IFlexible obj : dataList) {
            if (obj instanceof TranslateEntityItem) {
                otherItems.add((TranslateEntityItem) obj);
            }
        }
    }

    /**
     * Copies the eight stored fields of a loaded entity, including its id, into a new item. Every
     * later database update finds the row by that id.
     */
    public static TranslateEntityItem fromEntity(Activity activity, FlexibleAdapter adapter, List<IFlexible> dataList, TranslateEntity translateEntity) {
        TranslateEntityItem translateEntityItem = new TranslateEntityItem(activity, adapter, dataList);
        translateEntityItem.setText_src(translateEntity.getText_src());
        translateEntityItem.setText_dst(translateEntity.getText_dst());
        translateEntityItem.setLang_src(translateEntity.getLang_src());
        translateEntityItem.setLang_dst(translateEntity.getLang_dst());
        translateEntityItem.setTranslation_date(translateEntity.getTranslation_date());
        translateEntityItem.setEntity_id(translateEntity.getEntity_id());
        translateEntityItem.setFavorite(translateEntity.isFavorite());
        translateEntityItem.setTranslator(translateEntity.getTranslator());

        return translateEntityItem;
    }

    // Bolds the clicked text view and marks it as the focused one
    private void highlightText(View v, ViewHolder holder) {
        // If v is neither text view, both checks fail and the fonts and focus stay as they were.
        if (v.equals(holder.textSrc)) {
            holder.textSrc.setTypeface(null, Typeface.BOLD);
            holder.textDst.setTypeface(null, Typeface.NORMAL);
            focusedText = TextFocus.TEXT_SRC;
        }

        if (v.equals(holder.textDst)) {
            holder.textDst.setTypeface(null, Typeface.BOLD);
            holder.textSrc.setTypeface(null, Typeface.NORMAL);
            focusedText = TextFocus.TEXT_DST;
        }
    }

    /**
     * Selects the item matching the globally saved target position, but then shows this row's own
     * lang_dst as the picker text, so the two can differ. If lang_dst is not in languageCodes,
     * indexOf gives -1 and get throws.
     */
    private void setupLanguagePicker(ListPicker lp) {
        languageNames = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_TO, activity);
        languageCodes = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_TO_SHORT, activity);

        // This must follow the two loads, because buildPickerItems reads both lists.
        lp.setObjectList(buildPickerItems());

        // The first label match wins. That is the entry in the recent section when the language
        // was used recently, otherwise the one in the full list.
        for (ListPicker.Item item : lp.getObjectList()) {
            if (item.getLabel().equals(languageNames.get(AppHelper.INSTANCE.getLangToSpinnerPosition(activity)))) {
                lp.setSelectedObject(item);
                break;
            }
        }
        lp.getTextView().setText(languageNames.get(languageCodes.indexOf(getLang_dst())));
    }

    /**
     * Sets the translator icon and the language labels for the item's translator. For the two
     * named translator keys it shows source and target languages, and for any other key only the
     * engine's title.
     */
    private void bindLanguages(ViewHolder holder) {
        holder.arrowImage.setVisibility(View.VISIBLE);
        holder.languagesDst.setVisibility(View.VISIBLE);

        // Looks up lang_src in the source-language code list and takes the name at the same index.
        // A code absent from that list gives -1, and get throws.
        String from = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_FROM, activity)
                .get(AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_FROM_SHORT, activity)
                        .indexOf(getLang_src()));

        holder.languagesSrc.setText(from);


        // A switch on a String throws NullPointerException when getTranslator() returns null.
        switch (getTranslator()) {
            case "google_web_translator": {
                holder.translatorIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_google_selected));
                break;
            }
            case "TRANSLATOR_YANDEX_API": {
                holder.translatorIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_yandex_selected));
                break;
            }
            // Other engines get a generic icon, and the arrow and target picker are hidden. The
            // label that held the source language shows the engine's title instead.
            default: {
                holder.translatorIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_book_drop_selected));
                holder.arrowImage.setVisibility(View.GONE);
                holder.languagesDst.setVisibility(View.GONE);

                // show the matching translator's title in place of the source language
                for (TranslateEngine translator : AppHelper.INSTANCE.getAvailableTranslators(holder.translatorIcon.getContext())) {
                    // If no engine's name matches, the source-language name set above stays. If
                    // several match, the last one wins.
                    if (translator.getTranslatorMeta(holder.translatorIcon.getContext()).getTranslatorName().equals(getTranslator())) {
                        holder.languagesSrc.setText(translator.getTranslatorMeta(holder.translatorIcon.getContext()).getTranslatorTitle());
                    }
                }
            }
        }

    }

    public ViewHolder newViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (ViewHolder) holder, position, payloads);
    }

    /**
     * Runs on every bind of a possibly recycled holder, so it resets the collapse state, picker,
     * texts, icons and focus, and replaces every listener. The listeners capture this item and the
     * holder, so their writes go to this item's fields and database row.
     */
    public void bind(final FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads) {
        // EventBus.register throws for an object that is already registered, and one item can be
        // bound many times as rows scroll in and out.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The layout is tracked before collapsing, so hideEvent and collapse act on the current
        // holder and a recycled row never keeps another item's open state.
        expandableLayout = holder.expandableLayout;
        collapse();

        holder.languagesDst.getTextView().setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        setupLanguagePicker(holder.languagesDst);

        holder.languagesDst.setOnSelectListener(new ListPicker.OnSelectListener() {
            @Override
            public void onSelect(ListPicker.Item item, int position) {
                // The picked code's index in languageCodes is saved as the global target position,
                // which setupLanguagePicker selects on later binds.
                int langTo = languageCodes.indexOf(item.getData().toString());
                AppHelper.INSTANCE.setLangToSpinnerPosition(langTo, activity);
                AppHelper.INSTANCE.addRecentLanguage(item.getData().toString(), false, activity);

                // Rebuilt so the recent section includes the language just added.
                holder.languagesDst.setObjectList(buildPickerItems());

                // Hides the old translation and tints the box while the request runs. Both the
                // success and failure callbacks undo these three changes.
                holder.wait.setVisibility(View.VISIBLE);
                holder.textDst.setVisibility(View.GONE);
                holder.textbox.setBackgroundResource(R.color.selected_history_item);

                // Uses the app's current translator, not the one that made this entry. Only
                // text_dst and lang_dst are written, so the entry's translator column stays as it
                // was.
                TranslateEngine translator = AppHelper.INSTANCE.getCurrentTranslator(activity);
                final String languageTo = (String) holder.languagesDst.getSelectedObject().getData();

                translator.translateAsync(getText_src(), getLang_src(), languageTo, new TranslateEngine.TranslateListener() {
                    @Override
                    public void onTranslate(String textDst) {
                        holder.wait.setVisibility(View.GONE);
                        holder.textDst.setVisibility(View.VISIBLE);
                        holder.textbox.setBackgroundResource(R.color.white);

                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
                        try {
                            UpdateBuilder<TranslateEntity, Long> updateBuilder = dbHelper.getTranslateDao().updateBuilder();

                            // Only the row with this entity id is updated. The item's fields and
                            // shown text change only after update() returns, so a failed write
                            // leaves them as before.
                            updateBuilder.where().eq("entity_id", getEntity_id());

                            updateBuilder.updateColumnValue("text_dst", textDst);
                            updateBuilder.updateColumnValue("lang_dst", languageTo);
                            updateBuilder.update();
                            setText_dst(textDst);
                            setLang_dst(languageTo);

                            holder.textDst.setText(Html.fromHtml(textDst));
                        } catch (SQLException error) {
                            error.printStackTrace();
                            // Falls back to the failure callback, which in this listener only
                            // restores the waiting views.
                            onFailure(error);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        holder.wait.setVisibility(View.GONE);
                        holder.textDst.setVisibility(View.VISIBLE);
                        holder.textbox.setBackgroundResource(R.color.white);
                    }
                });
            }
        });

        // Stored texts can hold HTML markup, which is rendered here. Share sends the unrendered
        // string.
        holder.textSrc.setText(Html.fromHtml(getText_src()));
        holder.textDst.setText(Html.fromHtml(getText_dst()));

        if (isFavorite()) {
            holder.favorite.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_black));
        } else {
            holder.favorite.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_border));
        }

        // Runs after the favorite icon and before the date. It only touches the icon and language
        // labels.
        bindLanguages(holder);

        // Shows the date relative to now at minute resolution: a translation made 90 seconds ago
        // reads as one minute ago.
        holder.date.setText(DateUtils.getRelativeTimeSpanString(getTranslation_date().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));

        // Shows the titles of all available translators and retranslates with the chosen engine,
        // keeping both languages.
        holder.translatorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> titles = new ArrayList<>();
                final List<TranslateEngine> translators = AppHelper.INSTANCE.getAvailableTranslators(activity);

                for (TranslateEngine translator : translators) {
                    titles.add(translator.getTranslatorMeta(activity).getTranslatorTitle());
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Titles were added in the order of translators, so which indexes straight into
                // that list.
                builder.setItems(titles.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final TranslateEngine translator = translators.get(which);

                        holder.wait.setVisibility(View.VISIBLE);
                        holder.textDst.setVisibility(View.GONE);
                        holder.textbox.setBackgroundResource(R.color.selected_history_item);

                        translator.translateAsync(getText_src(), getLang_src(), getLang_dst(), new TranslateEngine.TranslateListener() {
                            @Override
                            public void onTranslate(String textDst) {
                                holder.wait.setVisibility(View.GONE);
                                holder.textDst.setVisibility(View.VISIBLE);
                                holder.textbox.setBackgroundResource(R.color.white);

                                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
                                try {
                                    UpdateBuilder<TranslateEntity, Long> updateBuilder = dbHelper.getTranslateDao().updateBuilder();

                                    updateBuilder.where().eq("entity_id", getEntity_id());

                                    updateBuilder.updateColumnValue("text_dst", textDst);
                                    // Stores the engine's name, which bindLanguages compares
                                    // against to pick the icon and title.
                                    updateBuilder.updateColumnValue("translator", translator.getTranslatorMeta(activity).getTranslatorName());
                                    updateBuilder.update();

                                    holder.textDst.setText(Html.fromHtml(textDst));
                                    setText_dst(textDst);
                                    setTranslator(translator.getTranslatorMeta(activity).getTranslatorName());

                                    // Redraws the icon and labels for the new engine. An engine
                                    // outside the two named cases, for example, hides the target
                                    // picker.
                                    bindLanguages(holder);
                                } catch (SQLException error) {
                                    error.printStackTrace();
                                    onFailure(error);
                                }
                            }

                            @Override
                            public void onFailure(Exception error) {
                                // Unlike the picker's listener, this one tells the user the
                                // translation failed before restoring the views.
                                error.printStackTrace();
                                Toast.makeText(activity, R.string.unable_to_translate_try_later, Toast.LENGTH_SHORT).show();

                                holder.wait.setVisibility(View.GONE);
                                holder.textDst.setVisibility(View.VISIBLE);
                                holder.textbox.setBackgroundResource(R.color.white);
                            }
                        });
                    }
                });

                builder.create().show();
            }
        });

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite()) {
                    holder.favorite.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_border));
                } else {
                    holder.favorite.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_black));
                }
                YoYo.with(Techniques.StandUp).duration(300).repeat(1).playOn(holder.favorite);

                // The icon is toggled before the flag flips, so it shows the new state. After a
                // database error the flag goes back, and the icon shows the unchanged stored state.
                setFavorite(!isFavorite());

                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
                try {
                    UpdateBuilder<TranslateEntity, Long> updateBuilder = dbHelper.getTranslateDao().updateBuilder();

                    updateBuilder.where().eq("entity_id", getEntity_id());

                    // Writes the already flipped flag. The catch below flips it back if the write
                    // fails.
                    updateBuilder.updateColumnValue("favorite", isFavorite());
                    updateBuilder.update();
                } catch (SQLException error) {
                    error.printStackTrace();
                    setFavorite(!isFavorite());
                    holder.favorite.setImageDrawable(activity.getResources().getDrawable(isFavorite() ? R.drawable.ic_star_black : R.drawable.ic_star_border));
                }
            }
        });

        // Shares the stored string of the focused text, so markup that the row renders is sent as
        // written.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                if (focusedText.equals(TextFocus.TEXT_SRC)) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getText_src());
                }
                if (focusedText.equals(TextFocus.TEXT_DST)) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getText_dst());
                }

                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share_translation)));
            }
        });

        // The source text is focused by default
        holder.textSrc.setTypeface(null, Typeface.BOLD);
        holder.textDst.setTypeface(null, Typeface.NORMAL);
        // Reset on every bind so a recycled row does not keep the previous item's focus.
        focusedText = TextFocus.TEXT_SRC;

        // Put the focused text into the input field
        holder.retranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the field up in the host activity. If the activity's layout has no such
                // view, the click does nothing.
                EditText editTextInput = (EditText) activity.findViewById(R.id.input_text);
                if (editTextInput != null) {
                    if (focusedText.equals(TextFocus.TEXT_SRC)) {
                        // Html.fromHtml(...).toString() drops the markup, so the field gets the
                        // plain text the row displays.
                        editTextInput.setText(Html.fromHtml(getText_src()).toString());
                    }
                    if (focusedText.equals(TextFocus.TEXT_DST)) {
                        editTextInput.setText(Html.fromHtml(getText_dst()).toString());
                    }

                    // Puts the cursor after the inserted text.
                    editTextInput.setSelection(editTextInput.getText().length());
                    YoYo.with(Techniques.Tada).duration(700).repeat(1).playOn(editTextInput);
                }
            }
        });

        // Copy the source text to the clipboard on long press
        holder.textSrc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the rendered text as shown, with an empty clip label.
                ClipData sourceClip = ClipData.newPlainText("", holder.textSrc.getText());

                clipboard.setPrimaryClip(sourceClip);

                Toast.makeText(activity, R.string.source_text_copied, Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the click listener on the same view
                // does not also fire.
                return true;
            }
        });

        // Copy the translated text to the clipboard on long press
        holder.textDst.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData destClip = ClipData.newPlainText("", holder.textDst.getText());

                clipboard.setPrimaryClip(destClip);

                Toast.makeText(activity, R.string.translated_text_copied, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Toggles this row, then posts its layout so that every other registered row collapses its
        // own in hideEvent.
        holder.textbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.expandableLayout.isExpanded()) {
                    holder.expandableLayout.collapse();
                } else {
                    holder.expandableLayout.expand();
                }

                EventBus.getDefault().post(holder.expandableLayout);
            }
        });

        // While the row is open, tapping the text that is not focused only moves the bold focus.
        // Any other tap also toggles the row and posts its layout. Example: the row is open and
        // the source is focused. Tapping the translation makes it bold and leaves the row open;
        // tapping it again closes the row.
        View.OnClickListener focusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("item clicked");
                if (v.equals(holder.textSrc) && !focusedText.equals(TextFocus.TEXT_SRC) && holder.expandableLayout.isExpanded()) {
                    highlightText(v, holder);
                } else if (v.equals(holder.textDst) && !focusedText.equals(TextFocus.TEXT_DST) && holder.expandableLayout.isExpanded()) {
                    highlightText(v, holder);
                } else {
                    highlightText(v, holder);

                    if (holder.expandableLayout.isExpanded()) {
                        holder.expandableLayout.collapse();
                    } else {
                        holder.expandableLayout.expand();
                    }

                    EventBus.getDefault().post(holder.expandableLayout);
                }
            }
        };

        holder.textSrc.setOnClickListener(focusListener);
        holder.textDst.setOnClickListener(focusListener);
    }

    /**
     * Hidden, selectable and swipeable states are fixed. Their setters ignore the argument and the
     * getters return constants.
     */
    @Override
    public void setHidden(boolean hidden) {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setSelectable(boolean selectable) {
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    /**
     * Keeps the row when either text is near or contains the constraint, after the same cleaning
     * is applied to all three strings.
     */
    @Override
    public boolean filter(String constraint) {
        // Lowercases, trims and removes every \W character. Without the Unicode flag, Java's \W
        // also matches letters outside A–Z, so text in another script is removed along with
        // punctuation and spaces.
        String textSrcClean = getText_src().toLowerCase().trim().replaceAll("\\W", "");
        String textDstClean = getText_dst().toLowerCase().trim().replaceAll("\\W", "");

        String constraintClean = constraint.toLowerCase().trim().replaceAll("\\W", "");

        int levenshteinDistanceSrc = similarity.distance(textSrcClean, constraintClean);
        int levenshteinDistanceDst = similarity.distance(textDstClean, constraintClean);

        // Example: the constraint "Hello, World!" cleans to "helloworld" and matches a source
        // "hello world" by containment. An empty cleaned constraint is contained in every text, so
        // it keeps all rows.
        return levenshteinDistanceSrc <= 2 || textSrcClean.contains(constraintClean) ||
                levenshteinDistanceDst <= 2 || textDstClean.contains(constraintClean);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public void setSwipeable(boolean swipeable) {
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_translate_history;
    }

    /**
     * Adapter entry point. It delegates to newViewHolder, which inflates the history row layout
     * without attaching it to parent.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return newViewHolder(adapter, inflater, parent);
    }

    /**
     * The EventBus holds every registered row, so the collector reaches a row only after the host
     * activity has unregistered it when dropping it.
     */
    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    /**
     * Does nothing until a bind has set expandableLayout.
     */
    public void collapse() {
        if (expandableLayout != null) {
            expandableLayout.collapse();
        }
    }

    /**
     * Builds a "recently used" header, one item per recent code, an "all languages" header, then
     * every language. It reads languageNames and languageCodes, so setupLanguagePicker must have
     * loaded them first.
     */
    List<ListPicker.Item> buildPickerItems() {
        List<ListPicker.Item> list = new ArrayList<>();

        list.add(ListPicker.createItem(adapter.getRecyclerView().getContext().getString(R.string.recently_used)));
        for (String languageCodeShort : AppHelper.INSTANCE.getRecentLanguages(activity, false)) {
            // Each recent code is shown by its name. A recent code missing from languageCodes
            // gives -1, and get throws.
            list.add(new ListPicker.Item(languageNames.get(languageCodes.indexOf(languageCodeShort)), languageCodeShort));
        }
        list.add(ListPicker.createItem(adapter.getRecyclerView().getContext().getString(R.string.all_languages)));
        // indexOf returns a name's first position, so duplicate names would repeat the first
        // entry's code.
        for (String languageName : languageNames) {
            int position = languageNames.indexOf(languageName);
            list.add(new ListPicker.Item(languageNames.get(position), languageCodes.get(position)));
        }

        return list;
    }

    /**
     * Called for every layout any row posts, including this row's own post. Every registered item
     * whose layout differs collapses, so the row that toggled is the only one left as it chose.
     * Registration happens only in bind, which also sets expandableLayout.
     */
    @Subscribe
    public void hideEvent(ExpandableLayout event) {
        Logger.i("EVENT" + event.toString() + " :> " + getText_src());

        if (!event.equals(expandableLayout)) {
            expandableLayout.collapse();
        }
    }

    private enum TextFocus {
        TEXT_SRC,
        TEXT_DST
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor through the generated binding,
     * which fails if any of the ids is missing from the row layout.
     */
    static class ViewHolder extends FlexibleViewHolder {

        @BindView(R.id.translator_icon)
        ImageView translatorIcon;

        @BindView(R.id.textSrc)
        TextView textSrc;

        @BindView(R.id.textDst)
        TextView textDst;

        @BindView(R.id.languages_src)
        TextView languagesSrc;

        @BindView(R.id.languages_dst)
        ListPicker languagesDst;

        @BindView(R.id.menu)
        LinearLayout menu;

        @BindView(R.id.textbox)
        LinearLayout textbox;

        @BindView(R.id.expandableLayout)
        ExpandableLayout expandableLayout;

        @BindView(R.id.date)
        TextView date;

        @BindView(R.id.wait)
        ProgressBar wait;

        @BindView(R.id.favorite)
        ImageView favorite;

        @BindView(R.id.share)
        ImageView share;

        @BindView(R.id.retranslate)
        ImageView retranslate;

        @BindView(R.id.arrow_image)
        ImageView arrowImage;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
