/*
 * Installs the en-ru dictionary through Screen.installDictionary and points the server setting at
 * a port with nothing listening. It checks that the dictionary is listed after the two online
 * translators. It then checks that, with the dictionary selected, MainActivity translates "hello"
 * with no server reachable. The result is read back from both the history list and the table.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.screentranslator.model.database.TranslateEntity;
import com.jalrefen.screentranslator.translate.TranslateEngine;
import com.jalrefen.screentranslator.util.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An installed dictionary follows Google and Yandex, and the main screen translates with it offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDictionaryTest {

    @Test
    public void installedDictionaryTranslatesOnTheMainScreenOffline() throws Exception {
        Screen.device();
        Screen.installDictionary();
        // no server: nothing listens at the address
        PreferenceManager.getDefaultSharedPreferences(Screen.app()).edit()
                .putString("server_address", "http://127.0.0.1:1").commit();
        List<String> names = new ArrayList<>();
        for (TranslateEngine engine : AppHelper.INSTANCE.getAvailableTranslators(Screen.app())) {
            names.add(engine.getTranslatorMeta(Screen.app()).getTranslatorName());
        }
        // The dictionary is expected to come after the two online translators, listed under the
        // name dictionary_enru.
        assertEquals(Arrays.asList("google_web_translator", "TRANSLATOR_YANDEX_API", "dictionary_enru"), names);

        AppHelper.INSTANCE.setCurrentTranslator("dictionary_enru", Screen.app());
        MainActivity activity = Screen.start().get();
        // With the dictionary selected, the language panel is expected to be hidden, and the title
        // that installDictionary wrote to info.json is shown instead.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_languages_panel).getVisibility());
        assertEquals("English-Russian", ((TextView) activity.findViewById(R.id.current_dictionary_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.input_text)).setText("hello");
        activity.findViewById(R.id.button_send).performClick();
        RecyclerView list = activity.findViewById(R.id.translateHistory);
        // The translation runs off the main thread, so waitFor polls until the history shows the
        // new row. As the only row, it has id 1.
        Screen.waitFor(() -> list.getAdapter().getItemCount() == 1);
        TranslateEntity row = DatabaseHelper.getInstance(activity).getTranslateDao().queryForId(1L);
        assertEquals("привет", row.getText_dst());
        assertEquals("dictionary_enru", row.getTranslator());
    }
}
