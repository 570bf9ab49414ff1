/*
 * Gathers app-wide helpers behind a lazily created singleton: builders for CustomDialog, device
 * and environment checks, date, locale and unit conversions, cache clearing, a shared HTTP client,
 * sharing, and JSON-to-collection conversion. Each instance holds three pieces of state that its
 * callers share: the current loading dialog, the theme index read by applyTheme, and an
 * OkHttpClient built on the first request. exitIfTampered runs isRooted, isApkCertMissing and
 * isInstalledFromPlayStore in turn and ends the process when a check trips. Several helpers ignore
 * their arguments and take a context from the shared manager's instance, so that instance must
 * exist before they run. showLoadingDialog and dismissLoadingDialog act on the same field and are
 * meant to be used in pairs.
 */
package com.garnotra.ec.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ColorRes;
import app.DimenResources;
import app.resources.ResourceIds;
import app.resources.StyleResources;
import app.analytics.EventTracker;
import app.dialog.CustomDialog;
import app.provider.ServiceProvider;
import app.push.listener.AppSession;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Digests the UTF-8 bytes of str with the named algorithm and writes the digest as an unsigned
     * base-16 number. BigInteger drops leading zeros, so a digest whose first byte is 0x0a gives
     * text starting with "a", and the text can be shorter than two characters per digest byte. An
     * unknown algorithm name throws NoSuchAlgorithmException.
     */
    private String hash(String str, String algorithm) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] sourceBytes = str.getBytes("utf-8");
        md.update(sourceBytes, 0, sourceBytes.length);
        byte[] digest = md.digest();

        BigInteger bigInteger = new BigInteger(1, digest);
        return bigInteger.toString(16);
    }

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AppUtils instance;
    /**
     * The one loading dialog tracked by showLoadingDialog and dismissLoadingDialog; null when none
     * is tracked.
     */
    private CustomDialog loadingDialog;

    /**
     * Public, so code can build separate instances. Each has its own loading dialog, theme index
     * and HTTP client, apart from the instance getInstance returns.
     */
    public AppUtils() {
    }
    /**
     * Checks instance twice: once without the lock as the fast path, and once under the class
     * lock. Two threads racing on first use therefore still create just one object.
     */
    public static AppUtils getInstance() {
        if (instance == null) {
            synchronized (AppUtils.class) {
                if (instance == null) instance = new AppUtils();
            }

        }
        return instance;
    }

    /**
     * Returns the package of a browser that supports Custom Tabs, preferring the default
     * browser and then the Chrome channels, or null if none is found.
     */
    public static String getCustomTabsPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultHandler = pm.resolveActivity(viewIntent, 0);
        String selectedPackage = null;
        String defaultPackage;
        if (defaultHandler != null) {
            defaultPackage = defaultHandler.activityInfo.packageName;
        } else {
            defaultPackage = null;
        }
        // Every activity that can view the probe URL is a candidate. A candidate counts only when
        // the same package also exposes a service for the Custom Tabs service action.
        List<ResolveInfo> handlers = pm.queryIntentActivities(viewIntent, 0);
        List<String> supportingPackages = new ArrayList<>();
        for (ResolveInfo handler : handlers) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(handler.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                supportingPackages.add(handler.activityInfo.packageName);
            }
        }
        // A single supporting package wins outright. With several, the default browser wins only
        // if it supports the service and no installed handler declares a specific host and path
        // for web links. Otherwise the listed browser packages are tried in order, and null is
        // returned if none of them is present.
        if (!supportingPackages.isEmpty()) {
            if (supportingPackages.size() == 1) {
                selectedPackage = supportingPackages.get(0);
            } else if (!TextUtils.isEmpty(defaultPackage) && !hasSpecializedHandler(context, viewIntent)
                    && supportingPackages.contains(defaultPackage)) {
                selectedPackage = defaultPackage;
            } else if (supportingPackages.contains("com.android.chrome")) {
                selectedPackage = "com.android.chrome";
            } else if (supportingPackages.contains("com.chrome.beta")) {
                selectedPackage = "com.chrome.beta";
            } else if (supportingPackages.contains("com.chrome.dev")) {
                selectedPackage = "com.chrome.dev";
            } else if (supportingPackages.contains("com.google.android.apps.chrome")) {
                selectedPackage = "com.google.android.apps.chrome";
            }
        }
        return selectedPackage;
    }

    /**
     * Builds a dialog with a single left button and the message at the base text size; the caller
     * decides when to show it.
     */
    public CustomDialog createOneButtonDialog(Context context, String msg, String buttonText, View.OnClickListener negativeClickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setLeftButton(buttonText, negativeClickListener);
        dialog.showSummaryText(msg, context.getResources().getDimension(DimenResources.base_text_size));
        dialog.setDismissLocked(true);
        return dialog;
    }

    /**
     * Reads the wall-clock time through a Calendar in the default time zone. The millisecond value
     * is epoch time, so it does not depend on that zone.
     */
    public long currentTimeMillis()
    {
        Date date = Calendar.getInstance().getTime();
        return date.getTime();
    }

    /**
     * From API 26 this answers false without reading any setting. Below that it reads the global
     * INSTALL_NON_MARKET_APPS flag, treating a missing value as 0, so only a stored 1 gives true.
     */
    public boolean isUnknownSourcesEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            return false;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0) == 1;
        }    }

    public Locale getDefaultLocale()
    {
        return Locale.getDefault();
    }

    /**
     * Runs the checks in order and stops at the first that trips: root, then a missing
     * certificate, then an installer other than the store. A trip kills the current process, so
     * nothing after it runs. An exception from any check is reported through logCrashlytics, and
     * the method then returns normally and the app continues.
     */
    public void exitIfTampered()
    {
        try {
            if (isRooted()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else if (isApkCertMissing(Cafe24SharedManager.getInstance())) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (!isInstalledFromPlayStore(Cafe24SharedManager.getInstance())) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        catch(Exception ex)
        {
            this.logCrashlytics(ex.toString());
        }
        return;
    }

    /**
     * The external storage path is read once, when the class loads. The root paths below are
     * absolute, on the system partitions.
     */
    public static final String externalStorageDir = Environment
            .getExternalStorageDirectory() + "";
    /**
     * Checked through anyFileExists, which counts only regular files, so a directory at one of
     * these paths is not taken as a sign of root.
     */
    public static final String[] rootBinaryPaths = { "/system/bin/su",
            "/system/xbin/su", "/system/app/SuperUser.apk",
            "/data/data/com.noshufou.android.su" };

    /**
     * Returns true when starting su succeeds or, failing that, when any listed path is an existing
     * regular file.
     */
    public boolean isRooted() {
        boolean isRootingFlag = false;

        try {
            // If starting "su" throws, that is taken to mean no su binary is on the path. Any
            // successful start counts as rooted; the process is ended at once.
            Runtime.getRuntime().exec("su").destroy();
            isRootingFlag = true;
        } catch (Exception e) {
        }

        if (!isRootingFlag) {
            isRootingFlag = anyFileExists(toFiles(rootBinaryPaths));
        }
        Log.d("test", "isRootingFlag = " + isRootingFlag);

        return isRootingFlag;
    }


    /**
     * Converts the given list of paths to an array of files
     *
     * @param paths the list of paths to convert
     * @return the array of files
     */
    public File[] toFiles(String[] paths) {
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        return files;
    }


    /**
     * Verifies if any one file of the given array exists
     *
     * @param files the array of files to search in
     * @return <code>true</code> if any of the files exists; <code>false</code> otherwise
     */
    public boolean anyFileExists(File... files) {
        // Skips null entries and stops at the first existing regular file. An empty array gives
        // false.
        for (File file : files) {
            if (file != null && file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Creates a one-button dialog telling that the network connection failed at app start.
     */
    public CustomDialog createNetworkErrorDialog(Context context, View.OnClickListener clickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setLeftButton(ResourceIds.confirm, clickListener);
        dialog.showSummaryText(context.getResources().getString(ResourceIds.error_app_start_net_connection_info), context.getResources().getDimension(DimenResources.base_text_size));
        dialog.setDismissLocked(true);
        return dialog;
    }

    /**
     * Compares the installer package recorded for this app with the store package, and a null
     * installer gives false. A NameNotFoundException counts as a match, so a failed lookup never
     * makes this return false.
     */
    public boolean isInstalledFromPlayStore(Context context) {
        boolean result = false;
        PackageManager manager = context.getPackageManager();
        String storeName = "com.android.vending";
        try {
            String installer = manager.getInstallerPackageName(manager.getApplicationInfo(context.getPackageName(), 0).packageName);
            if (storeName.equals(installer)) {
                result = true;
            }
        } catch(PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            result = true;
        }

        if( !result )
        {
            return result;
        }
        return true;
    }


    public boolean isActivityRunning(Context context, String shortActivityName) {
        shortActivityName = "com.garnotra.ec" + shortActivityName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This reads only the top task. The short class name is compared, without case, against
        // "com.garnotra.ec" joined directly to the given name, so callers must include the leading
        // separator.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = activityManager.getRunningTasks(1).get(0);
        ComponentName topActivity = foregroundTaskInfo.topActivity;
        String topActivityName = topActivity.getShortClassName();
        return topActivityName.equalsIgnoreCase(shortActivityName);
    }

    /**
     * Returns the hex SHA-1 of the text, or null after logging when hashing throws. A null str
     * makes hash throw NullPointerException, which is not caught here.
     */
    public String sha1(String str) {
        String sha1 = null;
        try {
            sha1 = hash(str, "SHA-1");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Uncaught exception", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Uncaught exception", e);
        }
        return sha1;
    }

    /**
     * Replaces the tracked loading dialog with a new one and shows it. A tracked dialog that is
     * still showing is dismissed first; one that is not showing is simply overwritten. Exceptions
     * from that dismissal are swallowed, so a dialog whose window is gone cannot stop the new one
     * from showing.
     */
    public CustomDialog showLoadingDialog(Context context)
    {
        try
        {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }
        catch(Exception ex)
        {

        }
        // forceTitle is false, so createOptionalTitleDialog shows only the waiting message, with
        // no title or button.
        loadingDialog = AppUtils.getInstance().createOptionalTitleDialog(context, context.getString(ResourceIds.dialog_waring), context.getString(ResourceIds.common_loading_waiting), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // Clearing the dim flag keeps the screen behind the loading indicator at full brightness.
        loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        loadingDialog.show();
        return loadingDialog;
    }



    /**
     * A null headText shows msg alone; otherwise msg and headText are shown as a pair. The caller
     * decides when to show the dialog.
     */
    public CustomDialog createTwoButtonDialog(Context context, String msg, String headText, String leftBtnText, String rightBtnText, View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setLeftButton(leftBtnText, leftOnClickListener);
        dialog.setRightButton(rightBtnText, rightOnClickListener);
        if (headText == null) {
            dialog.showSummaryText(msg, context.getResources().getDimension(DimenResources.base_text_size));
        } else {
            dialog.showSummaryPair(msg, headText, context.getResources().getDimension(DimenResources.base_text_size));
        }
        dialog.setDismissLocked(true);
        return dialog;
    }


    /**
     * Read by the switch in applyTheme; with its initial value of 4, that switch takes case 4.
     */
    private int themeIndex = 4;

    /**
     * Maps display density to a bucket name, reading the shared manager's resources. Above 3, a
     * density of at least 4 on a screen at most 2560 pixels tall gives xxhdpi and anything else
     * gives xxxhdpi. So 3.5 gives xxxhdpi, while 4.0 at 2400 pixels tall gives xxhdpi. Above 2 up
     * to 3 gives xxhdpi. Every lower density gives xhdpi, as does a NullPointerException while
     * reading the metrics.
     */
    public String getDensityName()
    {
        Context context = Cafe24SharedManager.getInstance();
        try {
            Resources res = context.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            if (metrics.density > 3) {
                if (metrics.heightPixels<=2560 && metrics.density>=4)
                    return "xxhdpi";
                else
                    return "xxxhdpi";
            } else if (metrics.density > 2) {
                return "xxhdpi";
            } else if (metrics.density > 1) {
                return "xhdpi";
            }
            return "xhdpi";
        }
        catch(NullPointerException ex)
        {

        }
        return "xhdpi";
    }

    private String removeBackslashes(String msg) {
        msg = msg.replaceAll("\\\\", "");
        msg = msg.trim();
        return msg;
    }
    /**
     * With forceTitle true, the dialog gets the title, a cancel button bound to the listener, and
     * the message as a loading summary at the base text size. With false, it only shows the
     * loading message.
     */
    public CustomDialog createOptionalTitleDialog(Context context, String titleText, String
            msg, boolean forceTitle, View.OnClickListener negativeClickListener) {
        CustomDialog dialog = new CustomDialog(context);

        if (forceTitle) {
            dialog.setTitle(titleText);
            dialog.setLeftButton(ResourceIds.cancel, negativeClickListener);
            dialog.showLoadingSummary(msg, context.getResources().getDimension(DimenResources.base_text_size));
        } else {
            dialog.showLoading(msg);
        }

        return dialog;
    }

    /**
     * Rounds the density down to the nearest standard dpi step. 3.5 or more gives 640, 3.0 gives
     * 480, 2.75 gives 320, 1.5 gives 240, and 1.0 or anything lower gives 160.
     */
    public int getDpi() {
        Context context = Cafe24SharedManager.getInstance();
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        if (metrics.density >= 3.5f) {
            return 640;
        } else if (metrics.density >= 3.0f) {
            return 480;
        } else if (metrics.density >= 2.0f) {
            return 320;
        } else if (metrics.density >= 1.5f) {
            return 240;
        } else if (metrics.density >= 1.0f) {
            return 160;
        } else {
            return 160;
        }
    }

    /**
     * Opens this app's store listing through a market URI. When no activity handles that scheme,
     * the ActivityNotFoundException is ignored and nothing opens.
     */
    public void openPlayStore(Context context) {
        AppSession session = ServiceProvider.provideSession(Cafe24SharedManager.getInstance());
        String storeUrl = "market://details?id=" + Cafe24SharedManager.getInstance().getPackageName();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(storeUrl));
            context.startActivity(i);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Scans up to 100 running tasks. Returns true when any base activity's class name contains
     * this app's package name as a substring; every task is checked even after a match.
     */
    public boolean isAppTaskRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
        boolean result = false;
        for (int i = 0; i < taskInfo.size(); i++) {
            if (taskInfo.get(i).baseActivity.getClassName().contains(context.getPackageName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reports whether FirebaseApp.initializeApp finished without throwing; any exception gives
     * false.
     */
    public boolean initFirebase(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Builds a dialog with the warning title, cancel on the left and confirm on the right, each
     * wired to its own listener.
     */
    public CustomDialog createConfirmCancelDialog(Context context, String body, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(ResourceIds.dialog_waring);
        dialog.setLeftButton(ResourceIds.cancel, cancelListener);
        dialog.setRightButton(ResourceIds.confirm, confirmListener);
        dialog.showSummaryText(body, context.getResources().getDimension(DimenResources.base_text_size));
        dialog.setDismissLocked(true);
        return dialog;
    }

    /**
     * Divides by the display density, so at density 2.75, 110 px gives 40 dp; dpToPx does the
     * inverse.
     */
    public float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }


    /**
     * Returns true when any process in the returned list has foreground importance; the list is
     * not filtered by package here. A null list, or any other exception, leads to false.
     */
    public boolean isAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Formats today's date in the long style for the session's language and country. When the
     * session has no language, it falls back to Korean.
     */
    public String getCurrentDateString() {
        AppSession session = ServiceProvider.provideSession(Cafe24SharedManager.getInstance());
        Locale currentLocale;
        if (session.getLanguage() != null) {
            currentLocale = new Locale(session.getLanguage(), session.getCountry());
        } else {
            currentLocale = new Locale(Locale.KOREA.getLanguage(), Locale.KOREA.getCountry());
        }
        DateFormat vmFormat;
        if (currentLocale.getLanguage() != null) {
            vmFormat = DateFormat.getDateInstance(DateFormat.LONG, currentLocale);
        } else {
            vmFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        }
        return vmFormat.format(new Date());
    }

    /**
     * Case-sensitive substring test; null gives false.
     */
    public boolean containsData(String message) {
        if (message != null) {
            return message.contains("data");
        }
        return false;
    }

    /**
     * Parses both bounds and the current time with the HH:mm pattern, so all three land on the
     * same epoch day in the default time zone and only the time of day is compared. Both ends are
     * inclusive. A malformed time is printed and gives false.
     */
    public boolean isInTimeRange(String startTime, String endTime) {
        boolean result = false;

        final DateFormat format = new SimpleDateFormat("HH:mm");

        Date currentTime = null;
        try {
            currentTime = format.parse(format.format(new Date()));

            final Calendar current = Calendar.getInstance();
            current.setTime(currentTime);

            final Date beginTime = format.parse(startTime);
            final Calendar beforeTime = Calendar.getInstance();
            beforeTime.setTime(beginTime);

            final Date finishTime = format.parse(endTime);
            final Calendar afterTime = Calendar.getInstance();
            afterTime.setTime(finishTime);

            // An end earlier than the start means the range crosses midnight. The end then moves
            // to the next day, and so does a current time earlier than the end. For 22:00 to 02:00
            // at 01:00, current becomes the next day's 01:00, which lies between 22:00 and the
            // next day's 02:00, so the result is true.
            if (afterTime.getTime().compareTo(beforeTime.getTime()) < 0) {
                if (current.compareTo(afterTime) < 0) {
                    current.add(Calendar.DATE, 1);
                }
                afterTime.add(Calendar.DATE, 1);
            }

            final Date actualTime = current.getTime();
            if ((actualTime.after(beforeTime.getTime()) ||
                    actualTime.equals(beforeTime.getTime())) &&
                    (actualTime.before(afterTime.getTime()) ||
                    actualTime.equals(afterTime.getTime()))) {
                result = true;
            }
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true only when the certificate extractor returns null for the installed APK file.
     * Lookup failures and other exceptions are logged and give false, so exitIfTampered does not
     * treat them as tampering.
     */
    public boolean isApkCertMissing(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String apkPath = info.applicationInfo.sourceDir;

            if (APKCertExtractor.getInstance().extract(apkPath) == null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Uncaught exception", e);
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception", e);
        }
        return false;
    }

    /**
     * Attaches the session's push token and user agent as custom keys when present, then records a
     * Throwable carrying tag as a non-fatal report. A null or empty tag sets the keys without
     * recording anything. Failures are only logged, so this method does not throw from these
     * calls.
     */
    public void logCrashlytics(String tag) {
        try {
            AppSession session = ServiceProvider.provideSession(Cafe24SharedManager.getInstance());
            if (session.getPushToken() != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("token", session.getPushToken());
            }
            if (session.getUserAgent() != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("useragent", session.getUserAgent());
            }
            if (tag != null && tag.length() > 0) {
                FirebaseCrashlytics.getInstance().recordException(new Throwable(tag));
            }
        } catch (Exception crashlyticsException) {
            Log.e(TAG, "crashlyticsException : " + crashlyticsException);
        }
    }

    /**
     * Builds a dialog with the caller's title, a single button, and the message at the base text
     * size.
     */
    public CustomDialog createTitledDialog(Context context, String titleText, String msg, String buttonText, View.OnClickListener clickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(titleText);
        dialog.setLeftButton(buttonText, clickListener);
        dialog.showSummaryText(msg, context.getResources().getDimension(DimenResources.base_text_size));
        dialog.setDismissLocked(true);
        return dialog;
    }


    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 when no such
     * identifier is found.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Same as createTitledDialog, but with the fixed warning title resource instead of a
     * caller-supplied title.
     */
    public CustomDialog createDialogWithTitle(Context context, String msg, String buttonText, View.OnClickListener clickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(ResourceIds.dialog_waring);
        dialog.setLeftButton(buttonText, clickListener);
        dialog.showSummaryText(msg, context.getResources().getDimension(DimenResources.base_text_size));
        dialog.setDismissLocked(true);
        return dialog;
    }


    /**
     * Broadcasts the count as an extra, along with this app's package and the launcher activity's
     * class name, for launchers that listen for this badge action. The count is passed through
     * unchanged.
     */
    public void updateBadgeCount(int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", Cafe24SharedManager.getInstance().getPackageName());
        intent.putExtra("badge_count_class_name", "com.garnotra.ec.intro.IntroActivity");
        intent.putExtra("badge_count", count);
        Cafe24SharedManager.getInstance().sendBroadcast(intent);
    }

    /**
     * Like createDialogWithTitle, but the message is laid out with the given gravity value.
     */
    public CustomDialog createDialogWithGravity(Context context, String msg, int gravity, String buttonText, View.OnClickListener clickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(ResourceIds.dialog_waring);
        dialog.setLeftButton(buttonText, clickListener);
        dialog.showSummaryWithGravity(msg, context.getResources().getDimension(DimenResources.base_text_size), gravity);
        dialog.setDismissLocked(true);
        return dialog;
    }

    /**
     * Resolves a string resource by name in this app's package. When no such resource exists,
     * getIdentifier gives 0 and the name itself is returned, so a missing key shows up as its own
     * text.
     */
    public String getStringByResourceName(Context context, String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        if (resId == 0) {
            return name;
        } else {
            return context.getString(resId);
        }
    }

    /**
     * Parses with the given pattern in the default locale and time zone. A parse failure is logged
     * and returns 0, the same value as the epoch itself.
     */
    public long parseDateToMillis(String dateString, String dateFormatString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
        try {
            Date date = dateFormat.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            Log.e(TAG, "Uncaught exception", e);
            return 0;
        }
    }

    /**
     * Same layout as createTwoButtonDialog: a null headText shows msg alone, otherwise msg and
     * headText appear as a pair.
     */
    public CustomDialog createTwoButtonMessageDialog(Context context, String msg, String headText, String leftBtnText, String rightBtnText, View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setLeftButton(leftBtnText, leftOnClickListener);
        dialog.setRightButton(rightBtnText, rightOnClickListener);
        if (headText == null) {
            dialog.showSummaryText(msg, context.getResources().getDimension(DimenResources.base_text_size));
        } else {
            dialog.showSummaryPair(msg, headText, context.getResources().getDimension(DimenResources.base_text_size));
        }
        dialog.setDismissLocked(true);
        return dialog;
    }

    /**
     * A null or empty list allows every device and returns true. Otherwise the session's device id
     * and each comma-separated token are parsed as ints and compared, and a missing device id
     * gives false. For the list 3,7 and device id 7, the result is true. A token with spaces or
     * non-digits makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public boolean isInTokenList(String tokenList) {
        if (tokenList != null && !tokenList.isEmpty()) {
            StringTokenizer st = new StringTokenizer(tokenList, ",");
            String deviceIdString = ServiceProvider.provideSession(Cafe24SharedManager.getInstance()).getDeviceId();
            if (deviceIdString != null) {
                int deviceId = Integer.parseInt(deviceIdString);
                while (st.hasMoreElements()) {
                    if (deviceId == Integer.parseInt(st.nextToken())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Same as createTwoButtonDialog, with the caller's title set first.
     */
    public CustomDialog createTitledTwoButtonDialog(Context context, String title, String msg, String headText, String leftBtnText, String rightBtnText, View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(title);
        dialog.setLeftButton(leftBtnText, leftOnClickListener);
        dialog.setRightButton(rightBtnText, rightOnClickListener);
        if (headText == null) {
            dialog.showSummaryText(msg, context.getResources().getDimension(DimenResources.base_text_size));
        } else {
            dialog.showSummaryPair(msg, headText, context.getResources().getDimension(DimenResources.base_text_size));
        }
        dialog.setDismissLocked(true);
        return dialog;
    }

    public float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Switches the activity window's soft input mode to adjust-resize, so the window shrinks when
     * the keyboard opens.
     */
    public void setAdjustResize(EditText editText, Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * A null locale falls back to Korean. onlyDate chooses a long date alone; otherwise a long
     * date is followed by a short time. date is in epoch milliseconds and is formatted in the
     * default time zone.
     */
    public String formatDate(Locale locale, long date, boolean onlyDate) {
        if (locale == null) {
            locale = new Locale(Locale.KOREA.getLanguage(), Locale.KOREA.getCountry());
        }
        DateFormat vmFormat;
        if (!onlyDate) {
            if (locale.getLanguage() != null) {
                vmFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale);
            } else {
                vmFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
            }
        } else {
            if (locale.getLanguage() != null) {
                vmFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
            } else {
                vmFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            }
        }
        return vmFormat.format(date);
    }

    /**
     * Adds the days on the local calendar, so a negative count moves back. Across a
     * daylight-saving change, one day can span 23 or 25 hours.
     */
    public long getTimeAfterDays(int days) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.getTime().getTime();
    }

    /**
     * Formats now as month/day, an am-pm marker and 12-hour time. A null locale falls back to the
     * locale configured in the shared manager's resources.
     */
    public String formatCurrentTime(Locale locale) {
        if(locale == null) {
            locale = Cafe24SharedManager.getInstance().getResources().getConfiguration().locale;
        }
        return new SimpleDateFormat("MM/dd a hh:mm", locale).format(new Date());
    }

    /**
     * Chooses the theme and status bar colour from themeIndex. setTheme only affects views
     * inflated afterwards, so this call belongs before the activity sets its content. Every case
     * except 1 also lets the window draw the system bar background and clears translucent status,
     * so the chosen colour shows. An index outside 0 to 4 gets the same setup as 0.
     */
    public void applyTheme(Activity mActivity) {
        Window mWindow = mActivity.getWindow();
        switch (themeIndex) {
            case 0:
                mActivity.setTheme(StyleResources.FirstTheme);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mWindow.setStatusBarColor(mActivity.getResources().getColor(ColorRes.imvely_indicator_color));
                break;
            case 1:
                mActivity.setTheme(StyleResources.SecondTheme);
                break;
            case 2:
                mActivity.setTheme(StyleResources.ThirdTheme);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mWindow.setStatusBarColor(mActivity.getResources().getColor(ColorRes.pink_900));
                break;
            case 3:
                mActivity.setTheme(StyleResources.imvelyTheme);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mWindow.setStatusBarColor(mActivity.getResources().getColor(ColorRes.imvely_indicator_color));
                break;
            case 4:
                mActivity.setTheme(StyleResources.gogosingTheme);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mWindow.setStatusBarColor(mActivity.getResources().getColor(ColorRes.black));
                break;
            default:
                mActivity.setTheme(StyleResources.FirstTheme);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mWindow.setStatusBarColor(mActivity.getResources().getColor(ColorRes.imvely_indicator_color));
                break;
        }
    }

    /**
     * Sets the process-wide default locale and pushes a configuration carrying it into the given
     * context's resources. Strings loaded through that context afterwards follow the new locale.
     */
    public void setLocale(Context context, String language, String country) {
        Locale newLocale = new Locale(language, country);
        Locale.setDefault(newLocale);
        Configuration config = new Configuration();
        config.locale = newLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        Log.i(TAG, "getLocale : " + Locale.getDefault().toString());
    }

    /**
     * Copies the current configuration and, when language is non-empty, swaps in that language.
     * The string is loaded from a context built on the copy, so the given context's own locale is
     * untouched. A null or empty language returns the string in the current locale.
     */
    @NonNull
    public String getLocalizedString(Context context, String language, int resId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if(!AppUtils.getInstance().isEmptyText(language)) {
            configuration.setLocale(new Locale(language));
        }
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    public boolean isEmptyText(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The field is cleared only when the dialog was showing, so a dialog that was never shown
     * stays tracked until showLoadingDialog replaces it. Exceptions from dismissing are swallowed.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses only a non-null dialog that is showing. An IllegalArgumentException, as raised
     * when the dialog's window is no longer attached, is logged instead of thrown. The caller
     * keeps its own reference.
     */
    public void dismissSafely(CustomDialog dialog) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, ie.getMessage());
        }
    }

    public String replaceProtocol(String url, String scheme) {
        try {
            URL javaUrl = new URL(url);
            if (scheme.equals(javaUrl.getProtocol())) { // already the wanted scheme,
                return url;                             // nothing to replace
            }
            String urlStr = javaUrl.toString();
            // replaceFirst treats the old protocol as a regular expression and swaps only its
            // first match, which is the leading scheme.
            urlStr = urlStr.replaceFirst(javaUrl.getProtocol(), scheme);

            return urlStr;
        } catch (MalformedURLException e) {
            return url;
        }
    }
    /**
     * Case-sensitive substring test; null gives false.
     */
    public boolean containsResponse(String message) {
        if (message != null) {
            return message.contains("response");
        }
        return false;
    }

    /**
     * Read file from assets folder
     *
     * @param context
     * @param fileName
     * @return string
     */
    public String readAssetFile(Context context, String fileName) {
        String result = null;

        // make sure assets available
        AssetManager assets = context.getAssets();
        if (assets == null) {
            return result;
        }

        // read file content
        try {
            InputStream is = assets.open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String str;

            // Each line is appended followed by a carriage return, the last line included, so a
            // file with lines a and b gives a\rb\r and the original line endings are not kept.
            // Returns null when assets are unavailable or an IOException occurs.
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
                buffer.append('\r');
            }

            reader.close();

            result = buffer.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Empties dir, or the app cache directory when dir is null, and returns the total bytes of the
     * regular files removed. The directory itself is kept. When dir is a plain file, it is deleted
     * and 0 is returned. An exception while deleting, such as listFiles giving null, is logged and
     * the sum so far is returned.
     */
    public long clearCache(Context context, File dir) {
        long cacheSize = 0;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            return 0;
        }
        if (dir.isDirectory()) {
            try {
                File[] files = dir.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        cacheSize += deleteRecursively(files[i]);
                    }
                }
            } catch (Exception e) {
                Log.e("Cache", "failed cache clean");
            }
        } else {
            dir.delete();
        }
        return cacheSize;
    }

    /**
     * Deletes children depth-first, so each directory is empty by the time its own delete runs,
     * and adds up the lengths of the files removed. The log line pairs files[i] with children[i],
     * relying on listFiles and list returning the same order.
     */
    private long deleteRecursively(File dir) {
        long cacheSize = 0;
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            String[] children = dir.list();
            for (int i = 0; i < files.length; i++) {
                cacheSize += deleteRecursively(files[i]);
                Log.i("TAG", dir + "/" + children[i] + " DELETED");
            }
        } else {
            // size must be read before the file is gone
            cacheSize = dir.length();
        }
        dir.delete();

        return cacheSize;
    }

    /**
     * Returns true when some activity that resolves the intent declares a filter with at least one
     * data authority and at least one data path, that is, a handler for specific links rather than
     * any URL. Runtime failures from the package manager are logged and give false.
     */
    private static boolean hasSpecializedHandler(Context context, Intent intent) {
        try {
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

            if (handlers == null || handlers.size() == 0) {
                return false;
            }
            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null)   continue;
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue;
                if (resolveInfo.activityInfo == null) continue;
                return true;
            }
        } catch (RuntimeException e) {
            Log.e(ViewActivityResolver.class.getSimpleName(), "Runtime exception while getting specialized handlers");
        }
        return false;
    }
    /**
     * Built once by enqueueRequest and reused for every later call, so all requests share its
     * connection pool and disk cache.
     */
    private OkHttpClient okHttpClient;
    public void enqueueRequest(String targetClientApiUrl, Callback callback) {
        if (okHttpClient == null) {
            // The cache sits in an okhttp folder under the app cache directory. Its size in bytes
            // is the heap limit divided by 8192, so a 256 MiB heap gives 32768 bytes.
            Cache cache = new Cache(new File(Cafe24SharedManager.getInstance().getCacheDir(), "okhttp"), Runtime.getRuntime().maxMemory() / 1024 / 8);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.cache(cache);
            okHttpClient = builder.build();
        }

        // Sends a plain GET for the given URL. Request.Builder.url throws IllegalArgumentException
        // for text that is not an HTTP or HTTPS URL. The callback runs on an OkHttp worker thread,
        // not the main thread.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(targetClientApiUrl);
        Request request = requestBuilder.build();
        okHttpClient.newCall(request).enqueue(callback);
    }



    /**
     * Starts a share chooser for the URL. It then reports a share event with the url, method and
     * product number, but only if the event tracker has already been created.
     */
    public void shareText(Context context, String method, String url, String productNo) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // Only the URL is shared. The method is only logged.
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(sendIntent, "Share app"));

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url",url);
            jsonObject.put("method", method);
            jsonObject.put("product_no", productNo);
            if (EventTracker.peekInstance() != null) {
                EventTracker.getInstance().dispatchEventWithData("share", removeBackslashes(jsonObject.toString()));
            }
        } catch ( JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Converts the object recursively: nested objects become maps and arrays become lists. Other
     * values, including the JSONObject.NULL sentinel, are stored as they are. Key order follows
     * the HashMap, not the JSON text.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Keeps array order and recurses through toMap and toList for nested containers, so together
     * the two methods turn any JSON tree into plain collections.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
