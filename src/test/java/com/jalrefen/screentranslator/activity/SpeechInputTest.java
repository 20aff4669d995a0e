/*
 * Drives the mic button on MainActivity with German as the source language. The recognition intent
 * must ask for "de", and the first returned result must fill the input. With no recognizer
 * resolvable, a click must show the no-recognition toast.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import com.jalrefen.screentranslator.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mic asks for speech in the source language; the result fills the input; no recogniser, a toast. */
@RunWith(RobolectricTestRunner.class)
public class SpeechInputTest {

    @Test
    public void micRecognisesSpeechIntoInput() {
        Screen.device();
        Screen.languages("de", "ru");
        MainActivity activity = Screen.start().get();
        activity.findViewById(R.id.mic).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("de", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Results arrive as a ranked list, and only the first, "guten Tag", is expected in the
        // input.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("guten Tag", "gute Nacht"))));
        assertEquals("guten Tag", ((EditText) activity.findViewById(R.id.input_text)).getText().toString());

        // checkActivities(true) makes starting an intent that no installed activity resolves fail,
        // which is how the missing recognizer is produced.
        shadowOf(Screen.app()).checkActivities(true);
        activity.findViewById(R.id.mic).performClick();
        assertEquals(activity.getString(R.string.no_voice_recognition_applications_found_), ShadowToast.getTextOfLatestToast());
    }
}
