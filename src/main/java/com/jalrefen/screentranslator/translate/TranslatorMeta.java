package com.jalrefen.screentranslator.translate;

/** What the app shows and stores of a translator: a stable name and a title for the user. */
public class TranslatorMeta {
    private final String translatorName;
    private final String translatorTitle;

    /**
     * Both values are kept as given; neither is checked for null or empty.
     */
    public TranslatorMeta(String translatorName, String translatorTitle) {
        this.translatorName = translatorName;
        this.translatorTitle = translatorTitle;
    }

    public String getTranslatorName() {
        return translatorName;
    }

    public String getTranslatorTitle() {
        return translatorTitle;
    }
}
