package com.jalrefen.screentranslator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.jalrefen.screentranslator.chatview.ChatView;
import com.jalrefen.screentranslator.chatview.message.ChatMessage;

/**
 * Translates the chat's text off the main thread and answers with an ordered broadcast whose
 * result extras are "translated", "data" (the original) and "id" (the pending bubble's id).
 */
public class TranslateTask extends AsyncTask<String, Void, String> {
    public static final String ACTION_RESULT = "com.jalrefen.screentranslator.TRANSLATE_RESULT";
    private final Context context;
    private final ChatView chatView;
    private final String id;
    private String text;

    public TranslateTask(Context context, ChatView chatView, String id) {
        this.context = context.getApplicationContext();
        this.chatView = chatView;
        this.id = id;
    }

    @Override
    protected String doInBackground(String... params) {
        // Kept for onPostExecute, which only receives the result; only the first parameter is
        // translated.
        text = params[0];
        return new Translator(context).translate(text);
    }

    /** An empty translation is not stored: the pending bubble says that it failed. */
    @Override
    protected void onPostExecute(String translated) {
        if (translated.isEmpty()) {
            // Replaces the pending bubble with this id through ChatView.addMessage, so no
            // broadcast is sent.
            chatView.addMessage(new ChatMessage(id, context.getString(R.string.translation_failed), 0, ChatMessage.MessageSender.RECEIVED));
            return;
        }
        Bundle result = new Bundle();
        result.putString("translated", translated);
        result.putString("data", text);
        result.putString("id", id);
        // Delivered only within this package; ordered receivers run by priority and can read or
        // change the result extras, which carry the texts and id.
        context.sendOrderedBroadcast(new Intent(ACTION_RESULT).setPackage(context.getPackageName()), null, null, null, Activity.RESULT_OK, null, result);
    }
}
