/*
 * App is the process-wide Application object, and it holds state that the rest of the program
 * reaches through it: the locale and its date symbols, a session handler backed by a private
 * preferences file, and one database connection shared by many callers. Callers get the connection
 * with getDbService under an id and hand it back with releaseConnection under the same id; the
 * connection closes when the last id is released. Logging goes to a dated file in a "logs" folder
 * or to Logcat, and can also add a row to the error table. The static helpers build and create
 * folders under external storage.
 */
package com.garvitro.prx.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ErrorBean;
import com.garvitro.prx.session.SessionHandler;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class App extends Application {

    public static final int DATABASE_VERSION = 74;
    public static final String DATABASE_NAME = "prx.db";
    public static final String DATABASE_EXT = "db";
    public static final String DATABASE = "prx";

    public static final String HTTP_URL = "https://www.cloud-host.example/prx/";

    public static final int HTTP_PORT = 8080;

    public static final String PREF_KEY = "com.garvitro.prx.pref";
    public static String BACKUP_PREF_KEY = "com.garvitro.prx.pref.backup";
    /**
     * Guards activityIds and dbService, so that the add-or-open and the remove-and-close sequences
     * each run as one step across threads.
     */
    public static final Object LOCK = new Object();

    private SessionHandler sessionHandler;
    /**
     * Ids of the callers that currently hold the shared connection. Because it is a set, two
     * getDbService calls with the same id are undone by a single release.
     */
    private final Set<Integer> activityIds = new HashSet<Integer>();

    private DbInvoker dbService;
    public static boolean foreground = false;
    public static boolean enclient = false;
    public static int dateFormat = -1;
    private static final long MIUTE_5 = 5 * 60 * 1000;
    private long lastTimeStamp = 0;
    private static DateFormatSymbols formatter = null;
    public static Locale locale = Locale.US;

    public static final boolean withAuth = false;

    @Override
    public void onCreate() {
        // Resets the locale before the framework's onCreate runs, so a value left in the static
        // field from an earlier use in the same process does not carry over.
        locale = Locale.US;
        super.onCreate();
    }

    public static void setAppLocale(Locale loc) {
        locale = loc;
        // Rebuilds the date symbols right away; getDateFormatter only creates them when they are
        // still null, so it would otherwise keep returning the old locale's names.
        formatter = new DateFormatSymbols(App.locale);
    }

    public static Locale getAppLocale() {
        if (locale == null) {
            locale = Locale.US;
        }
        return locale;
    }

    public SessionHandler getSessionHandler() {
        // Created lazily on first use and then reused, so every caller shares one handler over the
        // "PREFS_PRIVATE" preferences file.
        if (this.sessionHandler == null) {
            SharedPreferences preferences = this
                    .getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
            this.sessionHandler = new SessionHandler(preferences);
        }
        return sessionHandler;
    }

    public DbInvoker getDbService(int activityId) {
        synchronized (LOCK) {
            // The id is recorded before the open check, so a caller that joins an already open
            // connection is still counted as a holder.
            this.activityIds.add(activityId);
            // Opens a new connection when there is none or the previous one has been closed; the
            // time of the open is kept in lastTimeStamp.
            if ((this.dbService == null) || !this.dbService.isOpen()) {
                this.dbService = new DbInvoker(this);
                this.dbService.open();
                this.lastTimeStamp = System.currentTimeMillis();
            }

            return this.dbService;
        }
    }

    public void forceCloseDatabase() {
        synchronized (LOCK) {
            // Drops every holder regardless of id, so later releaseConnection calls find the set
            // empty and have nothing further to close.
            activityIds.clear();
            if (this.dbService != null) {
                this.dbService.close();
                dbService = null;
            }
        }
    }

    public void releaseConnection(int activityId) {
        synchronized (LOCK) {
            activityIds.remove(activityId);
            // The connection is closed only when the last holder leaves. For example, with ids {3,
            // 7}, releasing 3 keeps it open, and releasing 7 then closes it and clears dbService.
            if (!activityIds.isEmpty())
                return;
            if (dbService != null) {
                this.dbService.close();
                dbService = null;
            }
            return;
        }
    }

    public File getDatabaseDir() {
        // This only builds the path, for example <filesDir>/com.garvitro.prx/databases; the folder
        // is not created here.
        String fileFolder = getFilesDir().getPath() + "/" + getPackageName()
                + "/databases";
        return new File(fileFolder);
    }

    public File getDatabaseFile() {
        File databaseDir = getDatabaseDir();
        return new File(databaseDir, App.DATABASE_NAME);
    }

    public void log(String msg) {
        if (isDebug())
            writeExceptionTrace(msg, null, false);
        else
            Log.d("com.garvitro.prx", msg);
    }

    public void debug(String msg) {
        if (isDebug())
            writeExceptionTrace(msg, null, false);
        else
            Log.d("com.garvitro.prx", msg);
    }

    public void log(String msg, Throwable tr, boolean saveLog) {
        if (isDebug()) {
            writeExceptionTrace(msg, tr, saveLog);
        } else {
            Log.e("com.garvitro.prx", msg, tr);
        }
    }

    public void log(String msg, Throwable tr) {
        log(msg, tr, false);
    }

    public File getAppDir() {
        // prefer external sd card for data files
        File sdCard = Environment.getExternalStorageDirectory();
        // Uses a package-named folder on external storage only when that storage exists and is
        // writable; otherwise it falls back to the app-private "aapi" folder.
        if (sdCard.exists() && sdCard.canWrite()) {
            File baseDir = new File(sdCard, this.getPackageName());
            if (!baseDir.exists())
                baseDir.mkdir();
            return baseDir;
        } else
            return getDir("aapi", Context.MODE_PRIVATE);

    }

    public File getLogFile() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // The name is the formatted current date followed by "_prx_log.txt". A file is opened in
        // append mode by writeExceptionTrace, so every entry with the same formatted date goes
        // into the same file.
        return new File(getLogDir(), CommonUtils.format(date)
                + "_prx_log.txt");
    }

    public Date getDateFromLogFile(File file) {
        String name = file.getName();
        // Parses the first eight characters of the name as the date, and falls back to the file's
        // last-modified time when that parse gives null. A name shorter than eight characters
        // throws from substring.
        Date date = CommonUtils.toDate(name.substring(0, 8));
        if (date == null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(file.lastModified());
            date = cal.getTime();
        }
        return date;
    }

    public File getLogDir() {
        File baseDir = new File(getAppDir(), "logs");
        if (!baseDir.exists())
            baseDir.mkdir();
        return baseDir;
    }

    public void writeExceptionTrace(String message, Throwable ex,
            boolean saveLog) {

        if (ex != null && saveLog) {
            // Uses this object's hash code as its holder id, so releasing it in finally does not
            // remove ids held by other callers; the finally block also releases when the insert
            // fails.
            int hashCode = this.hashCode();
            try {
                DbInvoker db = getDbService(hashCode);
                ErrorBean errBean = new ErrorBean();
                // The top stack frame supplies the line number and class tag; a throwable with an
                // empty stack trace throws here and is caught below.
                errBean.setLineNumber(ex.getStackTrace()[0].getLineNumber());
                errBean.setTag(ex.getStackTrace()[0].getClassName());
                errBean.setError(CommonUtils.toString(ex));
                errBean.setDate(CommonUtils.format(Calendar.getInstance()
                        .getTime()));
                errBean.setTime(CommonUtils.formatTime(Calendar.getInstance()
                        .getTime()));
                db.insertError(errBean);
            } catch (Throwable tr) {
                Log.e(getPackageName().toString(), "Fail to write log ", tr);
            } finally {
                releaseConnection(hashCode);
            }
        }

        if (isDebug()) {

            File logFile = getLogFile();
            try {
                Calendar cal = Calendar.getInstance();
                StringBuilder builder = new StringBuilder();
                PackageInfo pInfo = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                int verCode = pInfo.versionCode;
                // Opened in append mode, so each call adds to the day's file rather than replacing
                // it.
                FileOutputStream stream = new FileOutputStream(logFile, true);
                PrintWriter wr = new PrintWriter(stream);
                builder.append(CommonUtils.formatDateForDisplay(
                        cal.getTime(), "yyyyMMddhh:mm"));
                builder.append(":");
                // The message text is written only when no throwable is given; otherwise the line
                // carries just the timestamp, version and device, and the stack trace follows it.
                builder.append(ex != null ? "" : message);

                builder.append(":Version-").append(verCode);
                builder.append(Build.MANUFACTURER).append(":")
                        .append(Build.MODEL);

                builder.append("\n");
                wr.println(builder.toString());
                if (ex != null) {
                    ex.printStackTrace(wr);
                }
                builder.setLength(0);
                wr.close();
            } catch (Throwable tr) {
                Log.e(getPackageName().toString(), "Fail to write log ", tr);
            }
        } else {
            Log.e(getPackageName(), Calendar.getInstance().getTime() + "  "
                    + message, ex);
        }

    }

    /**
     * The "httpUrl" setting, when present, points the app at another company server (a run on
     * this machine sets it to the local stand-in); otherwise HTTP_URL.
     */
    public String getHttpUrl() {
        String url = getSessionHandler().getStringValue("httpUrl");
        return TextUtils.isEmpty(url) ? App.HTTP_URL : url;
    }

    public boolean hasTelephony() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    public static DateFormatSymbols getDateFormatter() {
        if (formatter == null) {
            formatter = new DateFormatSymbols(locale);
        }
        return formatter;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. For example, "Google" with "Pixel 7" gives "Google Pixel
        // 7", while "Google" with "Google Pixel" gives "Google Pixel", so the maker is not
        // repeated.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character changes, for example "samsung" becomes "Samsung"; null or empty
        // input gives "".
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static File getAttachmentsDir(Context context) {
        File baseDir = getPasDir();
        File scriptsBase = new File(baseDir, "ATTACHMENTS");
        if (!scriptsBase.exists()) {
            scriptsBase.mkdir();
            scriptsBase = new File(baseDir, "ATTACHMENTS");
        }
        return scriptsBase;
    }

    public static File getLogoFile(Context context, String profileId) {
        // This only builds a path named by profileId under the external cache folder; nothing is
        // created.
        File baseDir = context.getExternalCacheDir();
        File scriptsBase = new File(baseDir, profileId);
        return scriptsBase;
    }

    public static File getBrochureDir(Context context, int brochureId) {
        File baseDir = getPasDir();
        File scriptsBase = new File(baseDir, "BROCHURE");
        if (!scriptsBase.exists()) {
            scriptsBase.mkdir();
            scriptsBase = new File(baseDir, "BROCHURE");
        }

        // Each brochure gets its own numbered subfolder, for example id 42 becomes
        // <base>/BROCHURE/42. mkdir makes one level only, which is why BROCHURE is created first.
        File brochureBase = new File(scriptsBase, brochureId + "");
        if (!brochureBase.exists())
            brochureBase.mkdir();

        return brochureBase;
    }

    public static File getTempDir() {
        File baseDir = getPasDir();
        File scriptsBase = new File(baseDir, "temp");
        if (!scriptsBase.exists()) {
            scriptsBase.mkdir();
            scriptsBase = new File(baseDir, "temp");
        }
        return scriptsBase;
    }

    public static File getReportsDir() {
        File baseDir = getPasDir();
        File scriptsBase = new File(baseDir, "Reports");
        if (!scriptsBase.exists()) {
            scriptsBase.mkdir();
            scriptsBase = new File(baseDir, "Reports");
        }
        return scriptsBase;
    }

    public static File getPasDir() {
        // Unlike getAppDir, this does not check whether the storage is writable; mkdir simply
        // fails and returns false when the folder cannot be made.
        File sdCard = Environment.getExternalStorageDirectory();
        File baseDir = new File(sdCard, "com.garvitro.prx");
        if (!baseDir.exists())
            baseDir.mkdir();
        return baseDir;
    }

    public static File getAttachmentDir(Context context, String folder) {
        File scriptsBase = getAttachmentsDir(context);
        File folderDir = new File(scriptsBase, folder + "");
        if (!folderDir.exists())
            folderDir.mkdir();
        return folderDir;
    }

    public boolean hasPermission(String... permissions) {
        // Before Android M, permissions are granted at install time, so this returns true. From M
        // on, every listed permission must be granted and the loop stops at the first denial; an
        // empty list returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
            return true;
        } else
            return true;

    }

    public boolean isDebug() {
        return true;
    }

    /**
     * The first run sleeps one second. Any later run logs a possible deadlock while gotConnection
     * is still false.
     */
    static class TestRunnable implements Runnable {
        App app;
        boolean first = true;
        boolean gotConnection = false;

        TestRunnable(App app) {
            this.app = app;
        }

        @Override
        public void run() {
            if (first) {
                first = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException iex) {
                }
            } else {
                if (!gotConnection)
                    app.log("Could not got db connection in time database seems to be in deadlock");
            }
        }
    }
}
