/*
 * Keeps the older screens' history in the same TranslateEntity table that the newer code uses,
 * through ORMLite. Records arrive as TranslationRecord objects and are stored with the translator
 * name and language codes read from the settings when insert runs. They are read back in insert
 * order.
 */
package com.jalrefen.screentranslator;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.dao.Dao;
import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.screentranslator.model.database.TranslateEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The older version's history over the new version's table: one history for both.
 */
public class HistoryDatabase {
    private final Context context;

    public HistoryDatabase(Context context) {
        this.context = context;
    }

    private Dao<TranslateEntity, Long> dao() throws SQLException {
        // A fresh lookup of the DAO on each call, from the DatabaseHelper singleton.
        return DatabaseHelper.getInstance(context).getTranslateDao();
    }

    /** Stores the record with the current translator and language codes of the settings. */
    public void insert(TranslationRecord record) {
        SharedPreferences prefs = AppUtils.getPrefs(context);
        TranslateEntity entity = new TranslateEntity();
        // The translator name comes from the engine selected at the time of insert.
        entity.setTranslator(new Translator(context).getEngine().getTranslatorMeta(context).getTranslatorName());
        entity.setTranslation_date(new Date());
        // Languages are read when the record is stored, not when it was translated. The defaults
        // match the other readers of these keys.
        entity.setLang_src(prefs.getString("fromlang", "auto"));
        entity.setLang_dst(prefs.getString("tolang", Locale.getDefault().getLanguage()));
        entity.setText_src(record.getOriginalText());
        entity.setText_dst(record.getTranslatedText());
        try {
            dao().create(entity);
        } catch (SQLException e) {
            // A failed insert is only logged, and the record is lost.
            AppUtils.log("History insert failed: " + e);
        }
    }

    /** Oldest first, as the chat shows them; the id is the row's id. */
    public List<TranslationRecord> getAll() {
        List<TranslationRecord> records = new ArrayList<>();
        try {
            // An ascending entity_id puts rows in insert order.
            for (TranslateEntity entity : dao().queryBuilder().orderBy("entity_id", true).query()) {
                // The numeric row id becomes the record id; for example, 7 becomes "7".
                records.add(new TranslationRecord(String.valueOf(entity.getEntity_id()), entity.getText_src(), entity.getText_dst()));
            }
        } catch (SQLException e) {
            // A failure is only logged, and the caller gets an empty list.
            AppUtils.log("History read failed: " + e);
        }
        return records;
    }

    public void clear() {
        DatabaseHelper.getInstance(context).resetTable();
    }
}
