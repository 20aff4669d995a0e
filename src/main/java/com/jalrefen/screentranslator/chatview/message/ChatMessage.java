package com.jalrefen.screentranslator.chatview.message;

/**
 * A chat bubble: the text sent (original) or received (translation), under its record's id.
 */
public class ChatMessage {
    /**
     * Shared by a sent bubble and the reply to it.
     */
    private final String id;
    private final String text;
    private final MessageSender sender;

    /** The chat shows no times, so the timestamp is not kept. */
    public ChatMessage(String id, String text, long timestamp, MessageSender sender) {
        this.id = id;
        this.text = text;
        this.sender = sender;
    }

    public String getId() {
        return id;
    }

    /** Null while the translation is pending. */
    public String getText() {
        return text;
    }

    public MessageSender getSender() {
        return sender;
    }

    /**
     * SENT is the user's text, RECEIVED the translation or a failure note.
     */
    public enum MessageSender {
        SENT, RECEIVED
    }
}
