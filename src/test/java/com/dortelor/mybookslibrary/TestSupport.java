package com.dortelor.mybookslibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortelor.mybookslibrary.Fragments.PerformActions;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: starting the app, reading its dialogs, the Google Books stand-in and
 * the records that only a test may write.
 */
public class TestSupport {

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until a worker thread's posted result has arrived.
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String messageOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static String titleOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    public static void addBooks(Context context, int list, String... titles) {
        for (String title : titles)
            new PerformActions(context).addBook(title, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", list);
    }

    // A purchase recorded by the test's own code; the billing stand-in never records one.
    public static void buy(Context context, String sku) {
        context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }

    public static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    // Texts of the visible TextViews below a view, joined by new lines.
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** The Google Books stand-in on a free port of 127.0.0.1, with books.api pointed at it. */
    public static class BooksServer {
        private static Process process;

        public static void start() throws Exception {
            process = new ProcessBuilder("python3", "-u", new File("stubs/google-books/server.py").getAbsolutePath(), "0")
                    .redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            System.setProperty("books.api", "http://127.0.0.1:" + line.substring(line.lastIndexOf(':') + 1) + "/books/v1/");
        }

        public static void stop() {
            System.clearProperty("books.api");
            if (process != null) process.destroy();
        }
    }
}
