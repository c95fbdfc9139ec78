/*
 * Static helpers shared by the screens: a screen transition, one progress dialog held in a static
 * field, a connectivity check and the time report. updateReport builds the JSON body on the
 * calling thread with keys in the order user_type, type, seconds, id. It then posts the body from
 * a new thread to the report path under Config.getServerUrl(), read at send time.
 */
package com.melderio.example.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.melderio.example.config.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Util {
    /**
     * At most one dialog at a time. It keeps a reference to the activity that showed it until
     * dismissProDialog clears it.
     */
    private static ProgressDialog proDialog;

    /** The transition for the screen just started. */
    public static void startAct(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Shows the one progress dialog, held until dismissProDialog closes it. */
    public static void showProMessageDialog(Activity activity, String message) {
        // Closing any earlier dialog first keeps it from staying on screen with no reference left
        // to close it.
        dismissProDialog();
        // Indeterminate and not cancelable: back does not close it, so dismissProDialog must be
        // called.
        proDialog = ProgressDialog.show(activity, null, message, true, false);
    }

    public static void dismissProDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        // Cleared even when already hidden, so the next show starts from no dialog.
        proDialog = null;
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Posts the report to the server's report endpoint, off the UI thread. */
    public static void updateReport(String userType, int type, long seconds, String id) {
        // LinkedHashMap keeps insertion order, so Gson writes the keys in the order put here.
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("user_type", userType);
        report.put("type", type);
        report.put("seconds", seconds);
        report.put("id", id);
        final byte[] body = new Gson().toJson(report).getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Config.getServerUrl() + "report").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    // Reading the response code completes the request; the response body itself is
                    // never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // Failures are only printed, and nothing retries.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
