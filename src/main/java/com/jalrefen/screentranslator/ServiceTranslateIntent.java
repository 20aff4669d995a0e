/*
 * Translates one piece of copied text per request on the IntentService worker thread, stores it in
 * history and shows it in the way the message_mode preference picks. When translate_url is on and
 * the text is a URL, the translator's result is opened instead, skipping history and display. With
 * instantcopy on, it writes the translation to the clipboard after clearing
 * ServiceTranslate.translateNextClip, so the clipboard listener does not translate its own output.
 */
package com.jalrefen.screentranslator;

import android.app.IntentService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ServiceTranslateIntent extends IntentService {
    public ServiceTranslateIntent() {
        super("ServiceTranslateIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppUtils.log("ServiceTranslateIntent: onHandleIntent");
        if (intent != null) {
            if (intent.hasExtra("text")) {
                String text = intent.getStringExtra("text");
                // Null or empty text ends the request with nothing shown or stored.
                if (text != null && !text.isEmpty()) {
                    Translator translator = new Translator(this);
                    if (AppUtils.getPrefs(this).getBoolean("translate_url", true) && AppUtils.isUrl(text)) {
                        String url = translator.translate(text);
                        AppUtils.openUrl(url, this);
                        return;
                    }
                    String translatedText = translator.translate(text);
                    // An empty translation ends the request before the history insert and display.
                    if (translatedText.isEmpty()) {
                        return;
                    }
                    // A random UUID gives each history record its own key, even when the same text
                    // is translated again.
                    String keyID = UUID.randomUUID().toString();
                    HistoryDatabase historyDatabase = new HistoryDatabase(this);
                    historyDatabase.insert(new TranslationRecord(keyID, text, translatedText));
                    String currentTranslationType = AppUtils.getPrefs(this).getString("message_mode", "3");
                    // Mode "4" shows both the window and a message, "3", the default, the window
                    // only, and "2" and "1" a message only with a different last argument; any
                    // other value shows nothing but still keeps history and the copy step.
                    switch (currentTranslationType) {
                        case "4":
                            AppUtils.showMessageWindow(text, translatedText, text, this);
                            AppUtils.showUniversalMessage(translatedText, text, this, 1);
                            break;
                        case "3":
                            AppUtils.showMessageWindow(text, translatedText, text, this);
                            break;
                        case "2":
                            AppUtils.showUniversalMessage(translatedText, text, this, 1);
                            break;
                        case "1":
                            AppUtils.showUniversalMessage(translatedText, text, this, 3);
                            break;
                    }
                    SharedPreferences preferences = AppUtils.getPrefs(this);
                    if (preferences.getBoolean("instantcopy", false)) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("translated_text", translatedText);
                        // The flag has to be cleared before setPrimaryClip, or the listener could
                        // see the change first and send the translation back for translating.
                        ServiceTranslate.translateNextClip = false;
                        clipboard.setPrimaryClip(clip);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.log("onMyIntentService destroy");
        super.onDestroy();
    }
}
