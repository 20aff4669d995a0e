/*
 * A Robolectric test of the translation popup, with messagebox_style "1" and font_size "5". It
 * checks that the translation shows in white at 36sp. It also checks that clicking the text shows
 * the original and clicking the layout brings the translation back, that copy puts the translation
 * on the clipboard, and that close finishes the activity.
 */
package com.jalrefen.screentranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void popupShowsStyledTranslationTogglesCopiesAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // commit stores the settings before the activity is built and reads them.
        AppUtils.getPrefs(context).edit().putString("messagebox_style", "1").putString("font_size", "5").commit();
        Intent intent = new Intent(context, MessageActivity.class)
                .putExtra("originaltext", "hello\nworld").putExtra("text", "privet\nmir");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        TextView message = activity.findViewById(R.id.textViewMessage);

        assertEquals("privet\nmir", message.getText().toString());
        assertEquals(Color.WHITE, message.getCurrentTextColor());
        // The expected size is 36sp converted to pixels with the screen's display metrics. The
        // float tolerance of 0.01 allows for rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, activity.getResources().getDisplayMetrics()), message.getTextSize(), 0.01);

        // Clicking the message switches it to the original text, and clicking the surrounding
        // layout switches it back.
        message.performClick();
        assertEquals("hello\nworld", message.getText().toString());
        activity.findViewById(R.id.layoutMessageBox).performClick();
        assertEquals("privet\nmir", message.getText().toString());

        // Copy takes the translation, not the original, because the toggle has just restored it.
        activity.findViewById(R.id.buttonMessageCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("privet\nmir", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.buttonMessageClose).performClick();
        // isFinishing shows that close called finish on the activity.
        assertTrue(activity.isFinishing());
    }
}
