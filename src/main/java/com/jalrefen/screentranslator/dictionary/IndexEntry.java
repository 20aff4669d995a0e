/*
 * Holds one parsed index record: the word as stored, its lower-cased search key, and the offset
 * and length of its data.
 */
package com.jalrefen.screentranslator.dictionary;

public class IndexEntry {
    private String     word;
    /**
     * The key is set by the caller and is not derived from word here.
     */
    private String     key;
    private long   offset;
    private long   length;

    public long getLength() {
        return length;
    }

    public void setLength(final long length) {
        this.length = length;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getWord() {
        return word;
    }

    public String getKey() {
        return key;
    }
}
