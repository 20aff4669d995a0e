/*
 * An immutable holder pairing a history row id with its original and translated texts, as read by
 * HistoryDatabase.getAll.
 */
package com.jalrefen.screentranslator;

/**
 * One translation of the older version's history, as the chat shows it.
 */
public class TranslationRecord {
    private final String id;
    private final String originalText;
    private final String translatedText;

    public TranslationRecord(String id, String originalText, String translatedText) {
        this.id = id;
        this.originalText = originalText;
        this.translatedText = translatedText;
    }

    public String getId() {
        return id;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
