package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.jalrefen.listpicker.ListPicker;
import com.jalrefen.screentranslator.R;
import com.jalrefen.screentranslator.ServiceTranslate;
import com.jalrefen.screentranslator.db.DatabaseHelper;
import com.jalrefen.screentranslator.model.database.TranslateEntity;
import com.jalrefen.screentranslator.rest.ServerUtils;
import com.jalrefen.screentranslator.translate.TranslatorDictionaryTest;
import com.jalrefen.screentranslator.util.DictionaryStorage;
import com.jalrefen.screentranslator.util.AppHelper;
import com.jalrefen.standin.StandInServer;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** Test helpers: the app started as the system would (overlay granted, service bound), the history table, waiting. */
public class Screen {
    /**
     * Public and static so tests can reach the bound service; each device() replaces it.
     */
    public static ServiceTranslate service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user has granted the overlay; the service the screen binds is the real one; an empty history. */
    public static void device() {
        // OpenHelperManager keeps its helper across tests: give it this test's database
        OpenHelperManager.setHelper(new DatabaseHelper(app()));
        // Granted, so the permission dialog does not cover the screen.
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(ServiceTranslate.class).create().get();
        // Binding to ServiceTranslate returns this service's binder, as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), ServiceTranslate.class), service.onBind(null));
    }

    /** The stand-in server on a free port, and the setting pointed at it. */
    static StandInServer server() throws IOException {
        // Port 0 lets the OS choose a free port; getPort reports the one chosen.
        StandInServer server = StandInServer.start(0);
        // commit rather than apply, so the value is written before the app reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("server_address", "http://127.0.0.1:" + server.getPort()).commit();
        return server;
    }

    /** The languages as the pickers store them (first run over, so the locale does not pick the target). */
    static void languages(String from, String to) {
        // Hawk must be initialised before put.
        Hawk.init(app()).build();
        Hawk.put("first_run_language_selected", true);
        // Positions are indexes of the codes in the resource arrays; a code not in an array gives
        // -1.
        AppHelper.INSTANCE.setLangFromSpinnerPosition(
                Arrays.asList(app().getResources().getStringArray(R.array.fromlang_values)).indexOf(from), app());
        AppHelper.INSTANCE.setLangToSpinnerPosition(
                Arrays.asList(app().getResources().getStringArray(R.array.tolang_values)).indexOf(to), app());
    }

    /** The en-ru dictionary as DictionariesActivity installs it: the stand-in's zip unpacked beside info.json. */
    static void installDictionary() throws Exception {
        File dir = new File(DictionaryStorage.getDictionariesPath(app()) + "enru");
        TranslatorDictionaryTest.fetchDictionary("enru", new File(app().getCacheDir(), "enru.zip"), dir);
        ServerUtils.ServerApi.DictionaryEntity entity = new ServerUtils.ServerApi.DictionaryEntity();
        entity.id = "enru";
        entity.title = "English-Russian";
        // info.json holds the id and the title; the main screen shows the title.
        AppHelper.INSTANCE.writeToFile(DictionaryStorage.toJson(entity), dir + "/info.json", app());
    }

    static ActivityController<MainActivity> start() {
        // setup runs create through resume; idle then runs what they posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Languages are fixed at en→de and the date is now. Ids are given in insert order.
     */
    static TranslateEntity row(String src, String dst, String translator, boolean favorite) throws Exception {
        TranslateEntity entity = new TranslateEntity();
        entity.setText_src(src);
        entity.setText_dst(dst);
        entity.setLang_src("en");
        entity.setLang_dst("de");
        entity.setTranslator(translator);
        entity.setFavorite(favorite);
        entity.setTranslation_date(new Date());
        DatabaseHelper.getInstance(app()).getTranslateDao().create(entity);
        return entity;
    }

    static long rows() throws Exception {
        return DatabaseHelper.getInstance(app()).getTranslateDao().countOf();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from worker threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, before failing. The sleep lets worker threads run;
        // idle delivers what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Opens the picker's dialog, searches for the label and taps the one match. */
    static void pick(ListPicker picker, String label) {
        picker.performClick();
        idle();
        choose(picker, label);
    }

    /** In the picker's open dialog, searches for the label and taps the one match. */
    static void choose(ListPicker picker, String label) {
        // The picker's dialog fragment is found by tag in its activity, so the picker's context
        // must be an AppCompatActivity.
        Dialog dialog = ((DialogFragment) ((AppCompatActivity) picker.getContext())
                .getSupportFragmentManager().findFragmentByTag("asd" + picker.getId())).getDialog();
        ((SearchView) dialog.findViewById(R.id.search)).setQuery(label, false);
        // The label must leave its match at position 0.
        rowView((RecyclerView) dialog.findViewById(R.id.list), 0).performClick();
        idle();
    }

    /** The view of the row at an adapter position, laid out. */
    static View rowView(RecyclerView list, int position) {
        // Measures and lays out at 480×4000 so rows are bound. A row outside that area has no
        // holder, and this call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
