/*
 * Loads a dictionary index of count records from a block of dataSize bytes, taken either from a
 * supplied stream or from the file at indexPath. The records are kept in memory for
 * case-insensitive binary search. Each record is a zero-terminated UTF-8 word followed by two
 * big-endian 32-bit values, offset and length; readUInt32 decodes these values into an IndexEntry
 * whose key is the lower-cased word. findIndex expects the records to be stored sorted by that
 * key, and loaded both guards the search and stops a second load.
 */
package com.jalrefen.screentranslator.dictionary;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class DictionaryIndex {
    /**
     * Total size of the index block; it is read in a single call.
     */
    private long dataSize;
    private long count;
    private String indexPath;
    private boolean loaded = false;
    private List<IndexEntry> entries;

    /**
     * Masking each byte removes the sign extension that occurs when a byte is widened to int.
     */
    private final int byteMask    = 0x000000FF;
    private final int byte1Mask   = 0x0000FF00;
    private final int byte2Mask   = 0x00FF0000;
    private final int byte3Mask   = 0xFF000000;
    /**
     * The int result is sign-extended to long and then masked, so bytes FF 00 00 01 give
     * 4278190081 rather than a negative number.
     */
    private final long unsignedIntMask = 0xFFFFFFFFL;
    private final int byteCount3 = 3;
    private final int shift8 = 8;
    private final int shift9 = 9;
    private final int shift16 = 16;
    private final int shift24 = 24;
    private final int intSize = 4;

    public DictionaryIndex(String pPath, long pCount, long pDataSize)
    {
        this(null, pPath, pCount, pDataSize);
    }

    /**
     * A supplied stream takes precedence; indexPath is set only when no stream is given.
     */
    public DictionaryIndex(DataInputStream pFileStream, String pPath, long pCount, long pDataSize)
    {
        count = pCount;
        dataSize = pDataSize;
        if(pFileStream == null)
        {
            indexPath = pPath;
            load(null);
        }
        else
            load(pFileStream);
    }

    // Reads a big-endian unsigned 32-bit value.
    private long readUInt32(final byte[] data, final int offset) {
        return ((data[offset] & byteMask) << shift24 | (data[offset + 1] & byteMask) << shift16
                | (data[offset + 2] & byteMask) << shift8 | data[offset + 3] & byteMask) & unsignedIntMask;
    }

    // Binary search over the lower-cased keys; returns -1 if the word is not found.
    public long findIndex(String word)
    {
        // Before loading, the method returns count, which is outside the valid positions 0 to
        // count-1 and is not the -1 that means the word is absent.
        if(!loaded) return count;

        long start = 0;
        long stop  = (int)count-1;
        long median;

        String wlc = word.toLowerCase();
        // An empty index (count 0) has nothing to search, so the loop does not run.
        while(start <= stop)
        {
            median = (start + stop) / 2;
            // String.compareTo orders keys by UTF-16 code units; with the keys "apple", "cat" and
            // "dog", the word "Cat" becomes "cat" and is matched at median 1.
            int comp = wlc.compareTo(entries.get((int)median).getKey());
            if(comp == 0) return median;
            if(comp > 0) start = median+1;
            else stop = median-1;
        }

        return -1;
    }

    public void load(DataInputStream in)
    {
        // Loading runs when a stream is given, or when nothing is loaded yet and the index file
        // exists.
        if(in != null || (!loaded && new File(indexPath).exists()))
        {
            if(!loaded)
            {
                try
                {
                    if(in == null) in = new DataInputStream(new BufferedInputStream(new FileInputStream(indexPath)));
                    else in = new DataInputStream(in);
                    byte[] data = new byte[(int)dataSize];
                    in.read(data);
                    // Closing the wrapper also closes a caller's stream.
                    in.close();
                    entries = new ArrayList<IndexEntry>();
                    // Each record: zero-terminated UTF-8 word, then offset and length as 32-bit values.
                    int pos = 0;
                    for(long n = 0; n < count; n++)
                    {
                        IndexEntry entry = new IndexEntry();
                        int end = pos;
                        // A missing terminator runs past the array; the exception is caught and
                        // loaded stays false.
                        while(data[end] != 0)
                            end++;
                        entry.setWord(new String(data, pos, end - pos, "UTF8"));
                        entry.setKey(entry.getWord().toLowerCase());
                        int offsetPos = end + 1; //skip zero byte
                        entry.setOffset(readUInt32(data, offsetPos));
                        entry.setLength(readUInt32(data, offsetPos + intSize));
                        // The word "cat" at pos 0 ends at 3, its values occupy bytes 4 to 11, and
                        // the next record starts at 12.
                        pos = offsetPos + 8;
                        entries.add(entry);
                    }
                    loaded = true;
                }
                catch(Exception ex)
                {
                    // After an error, loaded stays false and entries may hold only part of the
                    // records.
                    System.out.println("Idx load Error: "+ex);
                }
            }
        }
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public long getCount()
    {
        return count;
    }

    /**
     * Returns the live list, which is null before a successful load.
     */
    public List<IndexEntry> getEntries() {
        return entries;
    }
}
