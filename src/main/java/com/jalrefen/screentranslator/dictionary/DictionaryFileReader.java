/*
 * Reads a byte range of a dictionary data file and returns it as UTF-8 text, either from a plain
 * file at the path or from the "data.dict" entry inside a zip archive at that path. Each readSlice
 * call opens, reads and closes its own stream, so calls do not depend on each other. Failures come
 * back as ordinary strings ("not found" or a "does not exist" message) rather than as exceptions.
 */
package com.jalrefen.screentranslator.dictionary;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DictionaryFileReader {
    /**
     * Set only while a zip read is in progress inside readSlice; it is reset to null before the
     * call returns.
     */
    private DataInputStream stream;
    private String path;
    /**
     * When true, the path names an archive and the data is read from its entry rather than from
     * the file itself.
     */
    private boolean fromZip = false;

    public DictionaryFileReader(String pPath, boolean pFromZip)
    {
        fromZip = pFromZip;
        path = pPath;
    }

    /**
     * Skips pStart bytes, then reads up to pLen bytes into a buffer of exactly pLen bytes; with
     * pStart 10 and pLen 4 the result is the decoding of bytes 10 to 13. The returned value is
     * never null.
     */
    public String readSlice(long pStart, long pLen)
    {
        ZipFile zf = null;
        if(fromZip)
        {
            try {
                zf = new ZipFile (path);
                ZipEntry ze = zf.getEntry("data.dict");
                stream = new DataInputStream(new BufferedInputStream(zf.getInputStream(ze)));
            } catch (IOException e) {e.printStackTrace();}
        }
        // If opening the archive failed, stream is still null here, so control falls through to
        // the existence check and the plain-file branch.
        if(stream == null)
        {
            File file = new File(path);
            if (!file.exists())
                return "File: "+path+" does not exist";
        }

        String result = null;
        if(stream != null)
        {
            try {
                // The casts limit the start and length of a zip read to the int range.
                stream.skipBytes((int)pStart);
                byte[] buf = new byte[(int)pLen];
                stream.read(buf, 0, (int) pLen);
                result = new String(buf, "UTF8");
            } catch(Exception ex) {
                result = "not found";
            }
            finally {
                try {
                    if(stream != null)
                        stream.close();
                    // Each call opens the archive again, so this one is closed with its stream,
                    // and the next call starts without a stream.
                    stream = null;
                    if(zf != null)
                        zf.close();
                } catch(Exception ex) {
                }
            }
        }
        else
        {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
                // The plain-file branch skips with a long count, but the buffer length is still
                // cast to int.
                in.skip(pStart);
                byte[] buf = new byte[(int)pLen];
                in.read(buf, 0, (int) pLen);
                result = new String(buf, "UTF8");
            } catch(Exception ex) {
                result = "not found";
            }
            finally {
                try {
                    if(in != null)
                        in.close();
                } catch(Exception ex) {
                }
            }
        }

        return result;
    }
}
