/*
 * Builds a Retrofit client for the dictionary server: one GET that lists dictionaries with a token
 * header, parsed by Gson into DictionaryEntity objects. newInstance builds the base URL and
 * delivers enqueue callbacks through a main-looper Handler.
 */
package com.jalrefen.screentranslator.rest;

import android.os.Handler;
import android.os.Looper;

import com.jalrefen.screentranslator.util.ServerAddress;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;

/** The dictionary server. */
public class ServerUtils {
    private static final String PUBLIC_BASE = "https://screentranslator.jalrefen.com";

    public interface ServerApi {
        /**
         * Resolved against the base URL, under its path.
         */
        @GET("dictionaries")
        Call<List<DictionaryEntity>> getDictionaries(@Header("token") String token);

        class DictionaryEntity {
            /**
             * Gson fills these public fields by matching JSON names.
             */
            public String id;
            public String title;
            public String description;
            /** The download URL of the dictionary's zip. */
            public String file;
        }
    }

    /** Callbacks arrive on the main thread, since they touch views. */
    public static ServerApi newInstance() {
        // Handler.post matches Executor.execute, so each Retrofit callback is queued on the main
        // looper. Calls made with execute() are not affected.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL without a trailing slash, so "/" is appended.
        return new Retrofit.Builder()
                .baseUrl(ServerAddress.get(null, PUBLIC_BASE) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ServerApi.class);
    }
}
