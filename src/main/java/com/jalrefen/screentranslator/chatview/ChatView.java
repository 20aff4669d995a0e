/*
 * A vertical chat widget: an input, a send button and a ListView of bubbles backed by the messages
 * list. addPendingMessage adds a sent bubble and an empty bubble under the same id. addMessage
 * later fills the empty bubble with its id, or appends the message when no such bubble exists.
 */
package com.jalrefen.screentranslator.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.chatview.message.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The older main screen's chat: bubbles in the list {@code chat}, an input and a send button.
 */
public class ChatView extends LinearLayout {
    /**
     * The adapter's backing list; every change is followed by notifyDataSetChanged.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private final ArrayAdapter<ChatMessage> adapter;
    private final EditText input;
    private final View sendButton;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates chat_view into this layout, so the findViewById calls below find its children.
        inflate(context, R.layout.chat_view, this);
        input = (EditText) findViewById(R.id.chat_input);
        sendButton = findViewById(R.id.chat_send);
        // Resource 0, because getView builds each row itself.
        adapter = new ArrayAdapter<ChatMessage>(context, 0, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ChatMessage message = getItem(position);
                boolean sent = message.getSender() == ChatMessage.MessageSender.SENT;
                TextView bubble = new TextView(getContext());
                bubble.setPadding(24, 12, 24, 12);
                // A null text marks a pending bubble, which shows an ellipsis.
                bubble.setText(message.getText() == null ? "\u2026" : message.getText());
                bubble.setBackgroundResource(sent ? R.color.chatBubbleSent : R.color.chatBubbleReceived);
                FrameLayout row = new FrameLayout(getContext());
                row.setPadding(16, 8, 16, 8);
                row.addView(bubble, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        sent ? Gravity.END : Gravity.START));
                return row;
            }
        };
        ((ListView) findViewById(R.id.chat)).setAdapter(adapter);
    }

    public View getSendButton() {
        return sendButton;
    }

    public String getTypedString() {
        return input.getText().toString();
    }

    /** The typed text as sent, a pending bubble for its translation, and an empty input. */
    public void addPendingMessage(String id) {
        // Both bubbles share the id; the received one has null text until its translation arrives.
        messages.add(new ChatMessage(id, getTypedString(), 0, ChatMessage.MessageSender.SENT));
        messages.add(new ChatMessage(id, null, 0, ChatMessage.MessageSender.RECEIVED));
        // Cleared after getTypedString has read the text.
        input.setText("");
        adapter.notifyDataSetChanged();
    }

    /** A message takes the place of the pending bubble with its id, if there is one. */
    public void addMessage(ChatMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            // Only a bubble with null text and an equal id matches, so the sent bubble is never
            // replaced. For example, [sent "hello" id "5", pending id "5"] plus a message "hallo"
            // with id "5" replaces the second entry.
            if (messages.get(i).getText() == null && messages.get(i).getId().equals(message.getId())) {
                messages.set(i, message);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // With no matching pending bubble, the message is added at the end.
        messages.add(message);
        adapter.notifyDataSetChanged();
    }

    public void clearMessages() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }
}
