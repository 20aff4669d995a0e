/*
 * Shows one translation in a full-width window at the bottom of the screen and lets the user flip
 * between it and the source text. onCreate reads the messagebox_style preference to pick a theme
 * before the activity is created, then tints the buttons and text to match, wires the copy, close
 * and toggle handlers, and shows the translated extra. The showingOriginal flag, shared with the
 * toggle listener, records which of originalText and translatedText is on screen. onResume applies
 * the font_size preference each time the window returns, so a changed setting shows without
 * reopening.
 */
package com.jalrefen.screentranslator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageActivity extends android.support.v7.app.AppCompatActivity {
    AppCompatImageButton copyButton;
    AppCompatImageButton closeButton;
    TextView messageText;
    /**
     * Both texts stay empty when the launching intent lacks the matching extra, so the toggle then
     * shows a blank message.
     */
    String originalText = "";
    String translatedText = "";
    /**
     * False while the translation is shown; the toggle listener flips it after each swap.
     */
    boolean showingOriginal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window is anchored bottom-centre at offset 0,0 and stretched to full width, and the
        // flags field is overwritten with the single layout-attached-in-decor flag.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.FILL_PARENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_message, null);
        String style = AppUtils.getPrefs(this).getString("messagebox_style", "2");
        // Style "1" is dark and "2", the default, is light; any other value keeps the manifest
        // theme and the layout's own icons and text colour. setTheme has to run before
        // super.onCreate for the theme to reach the window.
        if (style.equals("1")) {
            setTheme(R.style.MessageBoxDark);
        } else if (style.equals("2")) {
            setTheme(R.style.MessageBoxLight);
        }
        super.onCreate(savedInstanceState);
        setContentView(view, windowParams);
        copyButton = (AppCompatImageButton) findViewById(R.id.buttonMessageCopy);
        closeButton = (AppCompatImageButton) findViewById(R.id.buttonMessageClose);
        messageText = (TextView) findViewById(R.id.textViewMessage);
        if (style.equals("1")) {
            closeButton.setImageResource(R.drawable.ic_close_dark);
            copyButton.setImageResource(R.drawable.ic_copy_dark);
            messageText.setTextColor(Color.WHITE);
        } else if (style.equals("2")) {
            closeButton.setImageResource(R.drawable.ic_close_light);
            copyButton.setImageResource(R.drawable.ic_copy_light);
            messageText.setTextColor(Color.BLACK);
        }
        Intent intent = getIntent();


        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whichever text is on screen at that moment, original or translation.
                AppUtils.copyToClipboard(v.getContext(), messageText.getText().toString());
                AppUtils.showUniversalMessage(getString(R.string.copied), "", v.getContext(), 3);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener toggleTranslationTextView = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Newlines become <br> because Html.fromHtml treats a raw newline as plain
                // whitespace, which would run the message into one line.
                if (!showingOriginal) {
                    messageText.setText(Html.fromHtml(originalText.replaceAll("\n", "<br>")));
                } else {
                    messageText.setText(Html.fromHtml(translatedText.replaceAll("\n", "<br>")));
                }
                showingOriginal = !showingOriginal;
            }
        };
        // Taps on the text and on the surrounding box share one listener, so either flips the
        // view.
        messageText.setOnClickListener(toggleTranslationTextView);
        LinearLayout messageBox = (LinearLayout) findViewById(R.id.layoutMessageBox);
        messageBox.setOnClickListener(toggleTranslationTextView);
        if (intent.hasExtra("originaltext")) {
            originalText = intent.getStringExtra("originaltext");
        }
        if (intent.hasExtra("text")) {
            translatedText = intent.getStringExtra("text");
        }
        // The translation is shown first, which matches showingOriginal starting as false.
        messageText.setText(Html.fromHtml(translatedText.replaceAll("\n", "<br>")));
        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView resultTV = (TextView) findViewById(R.id.textViewMessage);
        // Values "1" to "5" map to 12, 14, 18, 22 and 36 sp; the default "3" gives 18 sp, and an
        // unknown value leaves the current size.
        String fontSize = AppUtils.getPrefs(this).getString("font_size", "3");
        switch (fontSize) {
            case "1":
                resultTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case "2":
                resultTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case "3":
                resultTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case "4":
                resultTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            case "5":
                resultTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                break;
        }
    }
}
