/*
 * Maps one saved translation to a table managed by ORMLite, and the field names are used as column
 * names. The id is generated by the database when the row is created. Every text and date column
 * is declared non-null, so the database rejects an insert that leaves any of them unset; favorite
 * defaults to false. The accessors only read and write the fields.
 */
package com.jalrefen.screentranslator.model.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Хранимые данные в Б.Д. по переводам
 */
@DatabaseTable
public class TranslateEntity {
    /**
     * Уникальный идентификатор сущности (по сути счетчик)
     */
    @DatabaseField(generatedId = true)
    private long entity_id;

    /**
     * наименование переводчика
     */
    @DatabaseField(canBeNull = false)
    private String translator;

    /**
     * дата операции
     */
    @DatabaseField(canBeNull = false)
    private Date translation_date;


    /**
     * код языка оригинального текста
     */
    @DatabaseField(canBeNull = false)
    private String lang_src;


    /**
     * код языка результирующего текста
     */
    @DatabaseField(canBeNull = false)
    private String lang_dst;

    /**
     * оригинальный текст
     */
    @DatabaseField(canBeNull = false)
    private String text_src;


    /**
     * результирующий текст
     */
    @DatabaseField(canBeNull = false)
    private String text_dst;

    /**
     * признак включения в избранное
     */
    @DatabaseField(canBeNull = false, defaultValue = "false")
    private boolean favorite;

    /**
     * This is zero until ORMLite fills in the generated value after the row is created.
     */
    public long getEntity_id() {
        return entity_id;
    }

    public String getLang_dst() {
        return lang_dst;
    }

    public String getLang_src() {
        return lang_src;
    }

    public String getText_dst() {
        return text_dst;
    }

    public String getText_src() {
        return text_src;
    }

    public Date getTranslation_date() {
        return translation_date;
    }

    public String getTranslator() {
        return translator;
    }

    /**
     * Stored alongside the translation so that saved entries can be filtered by this flag.
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Setting this on an existing object changes which row an update by id targets.
     */
    public void setEntity_id(long entity_id) {
        this.entity_id = entity_id;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLang_dst(String lang_dst) {
        this.lang_dst = lang_dst;
    }

    public void setLang_src(String lang_src) {
        this.lang_src = lang_src;
    }

    public void setText_dst(String text_dst) {
        this.text_dst = text_dst;
    }

    public void setText_src(String text_src) {
        this.text_src = text_src;
    }

    public void setTranslation_date(Date translation_date) {
        this.translation_date = translation_date;
    }

    /**
     * The translator name is stored as a free-form string with no validation here.
     */
    public void setTranslator(String translator) {
        this.translator = translator;
    }

}
