/*
 * A list row for the favorites screen: each item copies a stored translation's fields, since it
 * extends TranslateEntity, and builds and fills its own row view for a FlexibleAdapter.
 * bindViewHolder fills the texts, language names, date and star icon, then wires the listeners.
 * The star flips the favorite flag, writes it to the database by entity id and calls the
 * activity's updateFavorites. Tapping a text marks that side selected and expands or collapses the
 * menu. Share sends the selected side and a long press copies a text. The per-item selectedSide is
 * shared by the tap and share handlers, and filter drives text search.
 */
package com.jalrefen.screentranslator.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.activity.FavoritesActivity;
import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.screentranslator.model.database.TranslateEntity;
import com.jalrefen.screentranslator.translate.TranslateEngine;
import com.jalrefen.screentranslator.util.AppHelper;
import com.orhanobut.logger.Logger;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.sql.SQLException;
import java.util.List;

public class FavoriteTranslateEntityItem extends TranslateEntity implements IFlexible<FavoriteTranslateEntityItem.ViewHolder>,
        IFilterable {

    private FlexibleAdapter adapter;
    private FavoritesActivity activity;
    private List<FavoriteTranslateEntityItem> items;

    // TEXT_SRC - если выбран source, TEXT_DST - если выбран destination
    private TextSide selectedSide = TextSide.TEXT_SRC;

    /**
     * Leaves every entity field unset; fromEntity is the path that fills them.
     */
    public FavoriteTranslateEntityItem(FavoritesActivity activity, FlexibleAdapter adapter,
                                       List<FavoriteTranslateEntityItem> items) {
        this.activity = activity;
        this.adapter = adapter;
        this.items = items;
    }

    /**
     * Copies eight fields from entity one by one into a new item. Later changes to the item's
     * favorite flag are made on the item, not on the passed entity.
     */
    public static FavoriteTranslateEntityItem fromEntity(FavoritesActivity activity,
                                                         FlexibleAdapter adapter,
                                                         List<FavoriteTranslateEntityItem> items,
                                                         TranslateEntity entity) {
        FavoriteTranslateEntityItem item = new FavoriteTranslateEntityItem(activity, adapter, items);

        item.setText_src(entity.getText_src());
        item.setText_dst(entity.getText_dst());
        item.setLang_src(entity.getLang_src());
        item.setLang_dst(entity.getLang_dst());
        item.setTranslation_date(entity.getTranslation_date());
        item.setEntity_id(entity.getEntity_id());
        item.setFavorite(entity.isFavorite());
        item.setTranslator(entity.getTranslator());

        return item;
    }

    @Override
    public boolean filter(String newText) {
        // Case-insensitive substring match on either text. For example, the query "ELL" matches an
        // item whose source is "Hello". An empty query matches every item, because contains("") is
        // true.
        return getText_src().toLowerCase().contains(newText.toLowerCase()) ||
                getText_dst().toLowerCase().contains(newText.toLowerCase());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public ViewHolder createViewHolder(FlexibleAdapter adapter,
                                       LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself.
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false),
                adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder,
                               final int position, List payloads) {

        // Collapsing first resets a recycled row that was left expanded while showing another
        // item.
        holder.expandableLayout.collapse();

        // Stored texts are parsed as HTML, so markup in them shows as styling rather than as tags.
        holder.textSrc.setText(Html.fromHtml(getText_src()));
        holder.textDst.setText(Html.fromHtml(getText_dst()));
        List<String> langFrom = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_FROM, activity);
        List<String> langFromShort = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_FROM_SHORT, activity);
        List<String> langToShort = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_TO_SHORT, activity);
        List<String> langTo = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_TO, activity);
        String langSrcAuto;
        Integer index;


        // The short and full lists are parallel: the index of a code in the short list picks the
        // display name at the same index in the full list. For example, if lang_src sits at index
        // 3 of LANG_FROM_SHORT, the label is LANG_FROM[3]. The target label uses the LANG_TO pair
        // the same way.
        langSrcAuto = langFrom.get(langFromShort.indexOf(getLang_src()));
        index = langToShort.indexOf(getLang_dst());

        holder.languagesSrc.setText(langSrcAuto);
        holder.languagesDst.setText(langTo.get(index));

        if (isFavorite()) {
            holder.favorite.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_black));
        } else {
            holder.favorite.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_border));
        }

        // Runs after the labels are set above and may replace the source label or hide the target
        // label, depending on the translator.
        bindLanguages(holder);

        // Shown relative to now, with minutes as the finest unit, for example "5 minutes ago".
        holder.date.setText(DateUtils.getRelativeTimeSpanString(getTranslation_date().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the flag before it flips, so it already shows the new
                // state.
                if (isFavorite()) {
                    holder.favorite.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_border));
                } else {
                    holder.favorite.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_black));
                }
                // Plays a 300 ms StandUp animation on the star, with repeat(1).
                YoYo.with(Techniques.StandUp)
                        .duration(300)
                        .repeat(1)
                        .playOn(holder.favorite);

                // The in-memory flag flips first so that the update below writes the new value.
                setFavorite(!isFavorite());
                final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity);
                try {
                    final UpdateBuilder<TranslateEntity, Long> updateBuilder = databaseHelper.getTranslateDao().updateBuilder();

                    // Matches the stored row by its entity_id column and changes only the favorite
                    // column.
                    updateBuilder.where().eq("entity_id", getEntity_id());

                    updateBuilder.updateColumnValue("favorite", isFavorite());

                    updateBuilder.update();

                    Logger.i(String.valueOf(position));

                    // Reached only after the update succeeds.
                    activity.updateFavorites();
                } catch (SQLException e) {
                    e.printStackTrace();
                    // On failure the flag goes back, and the icon shows the unchanged stored state.
                    setFavorite(!isFavorite());
                    holder.favorite.setImageDrawable(activity.getResources().getDrawable(isFavorite() ? R.drawable.ic_star_black : R.drawable.ic_star_border));
                }
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedSide always holds one of the two values, so exactly one text extra is
                // set. The intent is sent as plain text through a chooser titled with
                // share_translation.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                if (selectedSide.equals(TextSide.TEXT_SRC)) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getText_src());
                }
                if (selectedSide.equals(TextSide.TEXT_DST)) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getText_dst());
                }

                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share_translation)));
            }
        });
        holder.textSrc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the displayed text, which is already rendered from HTML, under an empty
                // label. Returning true consumes the long press, so the click listener below does
                // not also fire.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", holder.textSrc.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.source_text_copied, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        holder.textDst.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", holder.textDst.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.translated_text_copied, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // When the row is expanded, tapping the side that is not selected only moves the selection
        // and keeps the menu open. Any other tap selects the tapped side and toggles the menu.
        // Example: expanded with source selected, tapping the target makes it bold and the row
        // stays open; tapping the target again collapses the row.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(holder.textSrc) && !selectedSide.equals(TextSide.TEXT_SRC) && holder.expandableLayout.isExpanded()) {
                    selectTextView(v, holder);
                } else if (v.equals(holder.textDst) && !selectedSide.equals(TextSide.TEXT_DST) && holder.expandableLayout.isExpanded()) {
                    selectTextView(v, holder);
                } else {
                    selectTextView(v, holder);
                    if (holder.expandableLayout.isExpanded()) {
                        holder.expandableLayout.collapse();
                    } else {
                        holder.expandableLayout.expand();
                    }
                }
            }
        };

        holder.textSrc.setOnClickListener(clickListener);
        holder.textDst.setOnClickListener(clickListener);
    }

    /**
     * This setter and setHidden and setSelectable do nothing, so the constant values returned by
     * the matching getters cannot be changed.
     */
    @Override
    public void setSwipeable(boolean swipeable) {

    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public void setHidden(boolean hidden) {

    }

    @Override
    public void setSelectable(boolean selectable) {

    }

    // устанавливает активный textView
    private void selectTextView(View v, ViewHolder holder) {
        // Bolds the tapped text, sets the other to normal and records the side. A view that is
        // neither text leaves both styles and selectedSide unchanged.
        if (v.equals(holder.textSrc)) {
            holder.textSrc.setTypeface(null, Typeface.BOLD);
            holder.textDst.setTypeface(null, Typeface.NORMAL);
            selectedSide = TextSide.TEXT_SRC;
        }
        if (v.equals(holder.textDst)) {
            holder.textDst.setTypeface(null, Typeface.BOLD);
            holder.textSrc.setTypeface(null, Typeface.NORMAL);
            selectedSide = TextSide.TEXT_DST;
        }
    }

    // Устанавливает нужные языки в заисимости от оригинального переводчика записи
    private void bindLanguages(ViewHolder holder) {
        // Visibility is reset first because a recycled row may have hidden this label in the
        // default branch below.
        holder.languagesDst.setVisibility(View.VISIBLE);
        List<String> langFrom = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_FROM, activity);
        List<String> langFromShort = AppHelper.INSTANCE.getLanguageList(AppHelper.LanguageListType.LANG_FROM_SHORT, activity);
        String langSrcAuto = langFrom.get(langFromShort.indexOf(getLang_src()));
        holder.languagesSrc.setText(langSrcAuto);
        // Two fixed translator names get their own icons and keep both language labels. Any other
        // name gets a generic icon and a hidden target label, and the source label is replaced by
        // the title of each available translator whose name matches, so the last match wins. If
        // nothing matches, the source label keeps the language name.
        switch (getTranslator()) {
            case "TRANSLATOR_YANDEX_API":
                holder.translatorIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_yandex_unselected));
                break;
            case "google_web_translator":
                holder.translatorIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_google_unselected));
                break;
            default:
                holder.translatorIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_book_drop_unselected));
                holder.languagesDst.setVisibility(View.GONE);
                for (TranslateEngine translator : AppHelper.INSTANCE.getAvailableTranslators(holder.translatorIcon.getContext())) {

                    if (translator.getTranslatorMeta(holder.translatorIcon.getContext()).getTranslatorName().equals(getTranslator())) {
                        holder.languagesSrc.setText(translator.getTranslatorMeta(holder.translatorIcon.getContext()).getTranslatorTitle());
                    }
                }
                break;
        }
    }

    /**
     * ButterKnife.bind fills the annotated fields through the generated binding class. That class
     * assigns the fields directly, so they stay package-private.
     */
    static class ViewHolder extends FlexibleViewHolder {

        @BindView(R.id.translator_icon) ImageView translatorIcon;
        @BindView(R.id.textSrc) TextView textSrc;
        @BindView(R.id.textDst) TextView textDst;
        @BindView(R.id.languages_src) TextView languagesSrc;
        @BindView(R.id.languages_dst) TextView languagesDst;
        @BindView(R.id.menu) LinearLayout menu;
        @BindView(R.id.textbox) LinearLayout textbox;
        @BindView(R.id.expandableLayout) ExpandableLayout expandableLayout;
        @BindView(R.id.date) TextView date;
        @BindView(R.id.wait) ProgressBar wait;
        @BindView(R.id.favorite) ImageView favorite;
        @BindView(R.id.share) ImageView share;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Which text is currently selected: the share action sends it, and the tap handler compares
     * against it.
     */
    private enum TextSide {
        TEXT_SRC,
        TEXT_DST
    }


    @Override
    public int getLayoutRes() {
        // Row layout inflated by createViewHolder. It must contain every id the ViewHolder binds.
        return R.layout.item_favorite_translate_history;
    }
}
