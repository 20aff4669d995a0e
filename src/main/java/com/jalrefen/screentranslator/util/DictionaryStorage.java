/*
 * Lists, checks and deletes installed dictionaries, each a folder named by its id under
 * filesDir/dict/. getDictionaries reads info.json from each folder in sorted order. isInstalled
 * only checks that info.json exists. deleteDictionary removes the folder and everything under it.
 */
package com.jalrefen.screentranslator.util;

import android.content.Context;

import com.google.gson.Gson;
import com.jalrefen.screentranslator.rest.ServerUtils.ServerApi.DictionaryEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Installed dictionaries: one folder each under filesDir/dict/, info.json beside the StarDict files. */
public class DictionaryStorage {

    public static String getDictionariesPath(Context context) {
        // The trailing slash lets callers append an id directly, as isInstalled and
        // deleteDictionary do.
        return context.getFilesDir().getAbsolutePath() + "/dict/";
    }

    /** The installed dictionaries, read from their info.json. */
    public static List<DictionaryEntity> getDictionaries(Context context) throws IOException {
        List<DictionaryEntity> list = new ArrayList<>();
        File[] dirs = new File(getDictionariesPath(context)).listFiles();
        // listFiles returns null when the dict folder does not exist yet, and then the list is
        // empty.
        if (dirs == null) {
            return list;
        }
        // Sorting by path keeps the order the same from one call to the next.
        Arrays.sort(dirs);
        for (File dir : dirs) {
            File info = new File(dir, "info.json");
            // Entries without an info.json, plain files among them, are skipped.
            if (info.exists()) {
                // An I/O error on any one info.json stops the whole listing.
                try (Reader reader = new InputStreamReader(new FileInputStream(info), "UTF-8")) {
                    list.add(new Gson().fromJson(reader, DictionaryEntity.class));
                }
            }
        }
        return list;
    }

    public static String toJson(DictionaryEntity entity) {
        return new Gson().toJson(entity);
    }

    public static boolean isInstalled(String id, Context context) {
        return new File(getDictionariesPath(context) + id + "/info.json").exists();
    }

    public static boolean deleteDictionary(String id, Context context) {
        return delete(new File(getDictionariesPath(context) + id));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Only the top
     * file's result is returned, so a child that could not be deleted shows only as the top delete
     * failing.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
