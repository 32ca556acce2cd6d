/*
 * Records crashes and uploads them on a later run. uncaughtException writes the stack trace to a
 * private file, then passes the crash on to the earlier default handler. SendBugReport checks for
 * that file and posts it from a background thread through PostReport, deleting the file once
 * PostReport returns. The context lives in a static field set by the constructor.
 */
package com.eldario;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import android.preference.PreferenceManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CsUncaughtExceptionHandler 
implements Thread.UncaughtExceptionHandler {
    /**
     * Captured once, when the class is first used, so it holds whatever default handler was set
     * before then.
     */
    private static final Thread.UncaughtExceptionHandler sDefaultHandler
            = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Static and overwritten by each constructor, so the file is written through the latest
     * context.
     */
    private static Context sContext = null;
    private static final String BUG_FILE = "BugReport";

    public CsUncaughtExceptionHandler(Context context) {
        sContext = context;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable e) {
        PrintWriter pw = null;
        try {
            // MODE_PRIVATE without append truncates the file, so only the latest crash is kept.
            pw = new PrintWriter(sContext.openFileOutput(BUG_FILE, Context.MODE_PRIVATE));
            e.printStackTrace(pw);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // Called after the file is closed, so the trace is fully written before the earlier
        // handler runs.
        sDefaultHandler.uncaughtException(thread, e);
    }

    public static void SendBugReport(final Activity activity) {
        final File fr = activity.getFileStreamPath(BUG_FILE);
        if (fr.exists()) {
            Thread th = (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PostReport(activity, fr);
                        // Reached whenever PostReport returns without throwing, which includes its
                        // early return for an empty report.
                        fr.delete();
                    }
                    catch (Exception e) {
                        ;
                    }
                }
            }));
            th.start();
        }
    }

    static void PostReport(Activity activity, File bugfile) {
        HttpClient hc = null;
        HttpPost httppost;
        ArrayList<BasicNameValuePair> list;
        UrlEncodedFormEntity entity;

        String exver = "";
        try {
            // Looks up this app's version name for the exver field; if the lookup fails, exver
            // stays empty.
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.eldario", PackageManager.GET_META_DATA);
            if (info != null) {
                exver = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        BufferedReader in;
        StringBuilder sb = new StringBuilder();

        try {
            in = new BufferedReader(new FileReader(bugfile));
            String line;
            // Each line gets "\n" again because readLine drops line endings. An empty file returns
            // without posting. A read error is only printed, and the post goes ahead with whatever
            // was read.
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            in.close();
            if (sb.toString().length() == 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            hc = new DefaultHttpClient();
            HttpParams params = hc.getParams();
            // Both connecting and waiting for data give up after 10 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout        (params, 10000);
            // The endpoint is read from the shared preference crash_report_url, with a built-in
            // fallback.
            httppost = new HttpPost(PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("crash_report_url", "http://www.crash-report.example/cgi-bin/report.cgi"));
            list = new ArrayList<BasicNameValuePair>(4);
            list.add(new BasicNameValuePair("exver", exver));
            list.add(new BasicNameValuePair("osver", Build.VERSION.RELEASE));
            list.add(new BasicNameValuePair("st", sb.toString()));
            { 
                Locale loc = Locale.getDefault();
                String langString = loc.toString();
                list.add(new BasicNameValuePair("locale", langString));
            }
            // Sent as a UTF-8 URL-encoded form with the fields exver, osver, st (the trace) and
            // locale.
            entity   = new UrlEncodedFormEntity(list, "utf-8"); 
            httppost.setEntity(entity);
            hc.execute(httppost);
        } catch (Exception e) {
            ;
        } finally {
            if (hc != null) {
                // Releases the connection whether or not execute threw.
                hc.getConnectionManager().shutdown();
            }
        }
    }
}
