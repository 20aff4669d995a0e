/*
 * Has no assertions of its own: it fails only if a step throws or Screen.waitFor times out after
 * at most 500 polls, each sleeping 10 ms. start drives the app and writes the output, and print
 * walks the decor view recursively. GraphicsMode NATIVE is what makes draw render the views into
 * the bitmap.
 */
package com.jalrefen.screentranslator.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the stand-in server on loopback, the setting pointed at it, the app
 * started at activity.MainActivity; two phrases typed and sent; the screen printed and saved to
 * target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = Screen.server();
        Screen.device();
        Screen.languages("auto", "ru");
        MainActivity activity = Screen.start().get();
        RecyclerView history = activity.findViewById(R.id.translateHistory);
        for (String phrase : new String[]{"Hello world", "Good morning"}) {
            // The count is read before sending, so the wait is relative to it and the next phrase
            // is typed only after the previous one added an item.
            int rows = history.getAdapter().getItemCount();
            ((EditText) activity.findViewById(R.id.input_text)).setText(phrase);
            activity.findViewById(R.id.button_send).performClick();
            Screen.waitFor(() -> history.getAdapter().getItemCount() > rows);
        }
        View root = activity.getWindow().getDecorView();
        // Idles once more so work posted after the last answer is done before printing and
        // drawing.
        Screen.idle();
        System.out.println("---- " + activity.getClass().getName() + " shows:");
        print(root, "");
        // The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality
        // argument of 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("---- screenshot: " + out.getAbsolutePath());
        server.stop();
    }

    /** Visible texts, switches and labelled images, indented by depth. */
    static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        // CompoundButton and EditText both extend TextView, so they are tested first. A switch
        // prints as "text: on" or "text: off", and an edit field as [hint: text].
        if (view instanceof CompoundButton) {
            line = ((CompoundButton) view).getText() + ": " + (((CompoundButton) view).isChecked() ? "on" : "off");
        } else if (view instanceof EditText) {
            line = "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = ((TextView) view).getText().toString();
        } else if (view.getContentDescription() != null && view.isClickable()) {
            // Other views print only when clickable and described, shown as (description).
            line = "(" + view.getContentDescription() + ")";
        }
        if (line != null) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented two more spaces only under a view that printed a line, so
                // silent containers add no depth.
                print(((ViewGroup) view).getChildAt(i), line != null ? indent + "  " : indent);
            }
        }
    }
}
