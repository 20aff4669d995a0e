/*
 * Round-trips one TranslateEntity through DatabaseHelper's ORMLite DAO under Robolectric, then
 * checks that resetTable leaves the table empty. The @After method releases the helper that
 * OpenHelperManager holds.
 */
package com.jalrefen.screentranslator.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.jalrefen.screentranslator.model.database.TranslateEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @After
    public void release() {
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void storesReadsBackAndResets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // OpenHelperManager keeps one helper for the whole test run: start from an empty table.
        helper.resetTable();
        Dao<TranslateEntity, Long> dao = helper.getTranslateDao();
        TranslateEntity entity = new TranslateEntity();
        entity.setTranslator("google_web_translator");
        entity.setTranslation_date(new Date(1000));
        entity.setLang_src("en");
        entity.setLang_dst("ru");
        entity.setText_src("hello");
        entity.setText_dst("привет");
        dao.create(entity);
        // ORMLite's create writes the generated id back into the entity, so a positive id shows
        // that the insert happened.
        assertTrue(entity.getEntity_id() > 0);

        List<TranslateEntity> rows = dao.queryForAll();
        assertEquals(1, rows.size());
        assertEquals("привет", rows.get(0).getText_dst());
        assertEquals("ru", rows.get(0).getLang_dst());
        // The favorite flag is never set, so the stored row must read back as false.
        assertEquals(false, rows.get(0).isFavorite());

        // The second reset both cleans up for later tests and proves that resetTable removes
        // existing rows.
        helper.resetTable();
        assertEquals(0, helper.getTranslateDao().queryForAll().size());
    }
}
