/*
 * Static helpers shared across the app. They cover reading and parsing values from Android text
 * widgets, joining and splitting strings, and building comma-separated SQL literal lists. They
 * also parse and format dates and times, compare calendar days, read and write one private
 * SharedPreferences file, show and hide the soft keyboard, and draw text onto bitmap resources.
 * Many parsing helpers catch exceptions and return null or a caller-supplied default, so results
 * need null checks. The day-level helpers (ranges, isBetween, relative labels) all rest on
 * compare(Calendar, Calendar), which compares year and then day of year and ignores time of day.
 */
package com.garvitro.prx.util.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.IdValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps no state of its own apart from constants; exportLog is its only instance method, and every
 * other member is static.
 */
public class CommonUtils {
    public static final String TEXT_SEPERATOR = ",";
    /**
     * One day as 24 * 60 * 60 * 1000 milliseconds. Both getGapInDays overloads divide a
     * millisecond span by it and truncate, so a 23-hour day across a clock change counts as 0
     * days.
     */
    private static final long DAY_IN_MILLI = 86400000;
    public static final String NEW_LINE = "\n";

    /**
     * Returns null, not an empty string, when the text is empty, so isEmpty, asFloat, asInt and
     * the asDouble(TextView) overloads can treat null as no value. Whitespace-only text is
     * returned as it is.
     */
    public static String getString(TextView view) {
        return (view.getText() == null || "".equals(view.getText()
                .toString())) ? null : view.getText().toString();
    }

    /**
     * Unlike the TextView overload, this returns an empty string rather than null, and it trims.
     * Overloads are chosen at compile time, so an EditText held in a TextView-typed variable goes
     * to the other overload.
     */
    public static String getString(EditText view) {
        return (view.getText() == null) ? "" : view.getText().toString().trim();
    }

    /**
     * Splits text into chunks that are cut only at a space or comma after at least length
     * characters have been gathered, so words are never broken. For length 5, "hello world,foo"
     * traces to "hello", "world" and "foo". If anything throws, the result is a one-element array
     * holding the input.
     */
    public static String[] splitByLength(String str, int length) {
        List<String> parts = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                if (sb.length() >= length) {
                    // once the chunk is long enough, cut it at the next space or comma
                    for (; i < str.length(); i++) {
                        // The separator that closes a chunk is copied into neither chunk: after
                        // the break, the outer loop's i++ moves past it.
                        if (str.charAt(i) == ' ' || str.charAt(i) == ',') {
                            parts.add(sb.toString().trim());
                            sb.setLength(0);
                            break;
                        }
                        // When no separator follows, this inner loop runs to the end of the
                        // string, so the rest becomes one oversized final chunk.
                        sb.append(str.charAt(i));
                    }
                } else {
                    sb.append(str.charAt(i));
                }
            }
            // Flushes the trailing text that no separator closed.
            if (sb.length() > 0) {
                parts.add(sb.toString().trim());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            parts.clear();
            parts.add(str);
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Treats whitespace-only text as empty, which getString(TextView) alone does not.
     */
    public static boolean isEmpty(TextView view) {
        String str = getString(view);
        return (str == null || "".equals(str.trim()));
    }

    /**
     * The literal word null, in any letter case, also maps to an empty string.
     */
    public static String emptyIfNull(CharSequence sequence) {
        if (sequence == null || sequence.toString().equalsIgnoreCase("null")) {
            return "";
        } else {

            return sequence.toString();
        }
    }

    /**
     * Whitespace-only input becomes null, but non-blank input comes back untrimmed.
     */
    public static String nullIfEmpty(String str) {
        return (str == null || str.trim().equals("")) ? null : str;
    }

    /**
     * Casts the selected item to String, so the adapter must hold strings; with no selection the
     * null item casts to null.
     */
    public static String getString(Spinner view) {
        return (String) view.getSelectedItem();
    }

    /**
     * Returns the checked button's view id, which RadioGroup reports as -1 when no button is
     * checked.
     */
    public static Integer getString(RadioGroup view) {
        return view.getCheckedRadioButtonId();
    }

    /**
     * Unlike the asDouble overloads, this does not catch NumberFormatException, so non-numeric
     * text throws; empty text gives null.
     */
    public static Float asFloat(TextView view) {
        String str = getString(view);
        return (str == null ? null : Float.parseFloat(str));
    }

    /**
     * Delegates with a null default; the two-argument overload already turns parse failures into
     * that default.
     */
    public static Double asDouble(String str) {
        try {
            return asDouble(str, null);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Null or unparsable input returns defaultValue. Double.parseDouble ignores surrounding
     * whitespace, so " 2.5 " parses to 2.5.
     */
    public static Double asDouble(String str, Double defaultValue) {
        try {
            return str == null ? defaultValue : Double.parseDouble(str);
        } catch (Exception e) {
            return defaultValue;
        }

    }

    /**
     * Long.parseLong rejects decimals and surrounding spaces, so both "12.0" and " 12" return
     * defaultValue.
     */
    public static Long asLong(String value, Long defaultValue) {
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }

    }

    /**
     * Parses through Double, so decimal text is accepted and truncated toward zero: "7.9" gives 7
     * and "-7.9" gives -7. Values outside the int range saturate, so "3e10" gives
     * Integer.MAX_VALUE.
     */
    public static Integer asInt(String str, Integer defaultValue) {
        try {
            return str == null ? defaultValue : Double.valueOf(str).intValue();
        } catch (Exception e) {
            return defaultValue;
        }

    }

    /**
     * Goes through toInt, which has no null check. For empty text, Double.valueOf(null) throws
     * NullPointerException, which toInt catches, so defaultValue still comes back.
     */
    public static Integer asInt(TextView view, Integer defaultValue) {
        return toInt(getString(view), defaultValue);
    }

    public static Integer asInt(TextView view) {
        return asInt(view, null);
    }

    /**
     * Null for empty or non-numeric text; the exception is swallowed.
     */
    public static Double asDouble(TextView view) {
        String str = getString(view);
        try {
            return str == null ? null : Double.parseDouble(str);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Same as the one-argument form, but empty or bad text yields defaultValue instead of null.
     */
    public static Double asDouble(TextView view, Double defaultValue) {
        String str = getString(view);
        try {
            return str == null ? defaultValue : Double.parseDouble(str);
        } catch (Exception e) {
            return defaultValue;
        }

    }

    public static Integer toInt(String str) {
        return toInt(str, null);
    }

    /**
     * Same truncating parse through Double as asInt(String, Integer). A null str reaches the catch
     * and returns defaultValue.
     */
    public static Integer toInt(String str, Integer defaultValue) {
        try {
            return Double.valueOf(str).intValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Reports failure as -1 rather than null, so a real input of "-1" cannot be told apart from
     * bad input.
     */
    public static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Case-insensitive prefix test: both sides are upper-cased with the locale values taken from
     * App, so "abc" starts with "AB". A null on either side gives false.
     */
    public static boolean startsWith(String src, String to) {
        if (src != null && to != null) {
            return src.toUpperCase(App.getAppLocale()).startsWith(
                    to.toUpperCase(App.locale));
        } else {
            return false;
        }
    }

    /**
     * Skips null elements without leaving a divider behind: append("-", "a", null, "b") gives
     * "a-b". A null array gives an empty string.
     */
    public static String append(String divider, String... datas) {
        if (datas == null)
            return "";
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String data : datas) {
            if (data == null)
                continue;
            if (!isFirst)
                sb.append(divider);
            sb.append(data);
            isFirst = false;
        }
        return sb.toString();
    }

    /**
     * Reverses toStringAllForPersist by splitting on semicolons. String.split drops trailing empty
     * strings, so ("a", null) stored as "a;" restores as a one-element array.
     */
    public static String[] restoreStringAllForPersist(String src) {
        return src.split(";");
    }

    /**
     * Unlike append, this keeps each null as an empty slot so positions are preserved: ("a", null,
     * 3) gives "a;;3".
     */
    public static String toStringAllForPersist(Object... datas) {
        if (datas == null)
            return "";
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Object data : datas) {
            if (!isFirst)
                sb.append(";");
            sb.append(data == null ? "" : data);
            isFirst = false;
        }
        return sb.toString();
    }

    /**
     * Appends postAppend after a single space unless it already occurs anywhere in current,
     * compared ignoring case, so current "Red Blue" with "blue" comes back unchanged. A postAppend
     * that isEmpty(String) rejects, including the word null, returns current as it is; a null
     * current with "x" gives " x".
     */
    public static String appendIfNotPresent(String divider, String current,
                                            String postAppend) {

        if (isEmpty(postAppend)) {
            return current;
        }

        current = (current == null ? "" : current);
        if (!current.toUpperCase().contains(postAppend.toUpperCase())) {

            return current + " " + postAppend;
        }

        return current;
    }

    /**
     * Removes every case-sensitive occurrence. A blank or "null" postreplace returns current
     * untouched even when current is null; otherwise a null current becomes "".
     */
    public static String removeIfPresent(String current, String postreplace) {

        if (isEmpty(postreplace)) {
            return current;
        }

        current = (current == null ? "" : current);

        return current.replace(postreplace, "");
    }

    /**
     * Primitive ints cannot be null, so every value is joined: ("-", 1, 2, 3) gives "1-2-3".
     */
    public static String append(String divider, int... data) {
        if (data == null)
            return "";
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (int i : data) {
            if (!isFirst)
                sb.append(divider);
            sb.append(i);
            isFirst = false;
        }
        return sb.toString();
    }

    /**
     * Reads data as alternating keys and values; i is advanced twice per pass. Pairs whose value
     * is null or blank are dropped: ("-", "a", "1", "b", "", "c", "3") gives "a:1-c:3". An
     * odd-length array throws ArrayIndexOutOfBoundsException when the last key has no value.
     */
    public static String appendKeyValue(String divider, String... data) {
        if (data == null)
            return "";
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (int i = 0; i < data.length; i++) {
            String key = data[i];
            String value = data[++i];
            if (nullIfEmpty(value) == null)
                continue;
            if (!isFirst)
                sb.append(divider);
            sb.append(key).append(":").append(value);
            isFirst = false;
        }
        return sb.toString();
    }

    /**
     * Renders each element as a SQL literal for a comma list. Strings are single-quoted with any
     * single quotes inside removed, numbers go unquoted, null becomes the word null, and any other
     * object is quoted via its toString as it is. So ["O'Neil", 5, null] gives 'ONeil',5,null, and
     * an empty collection gives "".
     */
    public static String appendForSql(Collection<?> data) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Object obj : data) {
            String str;
            if (obj instanceof String) {
                str = "'" + obj.toString().replace("'", "") + "'";
            } else if (obj instanceof Number) {
                str = obj.toString();
            } else if (obj != null) {
                str = "'" + obj.toString() + "'";
            } else {
                str = "null";
            }
            if (!isFirst)
                sb.append(",");
            sb.append(str);
            isFirst = false;
        }
        return sb.toString();
    }

    /**
     * Keeps the order of the input list, one id per element.
     */
    public static List<Integer> toIntLst(List<IdValue> list) {
        List<Integer> integers = new ArrayList<>();
        for (IdValue idValue : list) {
            integers.add(idValue.getId());
        }
        return integers;
    }

    /**
     * Varargs form with the same literal rules as the Collection overload.
     */
    public static String appendForSql(Object... data) {

        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Object obj : data) {
            String str;
            if (obj instanceof String) {
                str = "'" + obj.toString().replace("'", "") + "'";
            } else if (obj instanceof Number) {
                str = obj.toString();
            } else if (obj != null) {
                str = "'" + obj.toString() + "'";
            } else {
                str = "null";
            }
            if (!isFirst)
                sb.append(",");
            sb.append(str);
            isFirst = false;
        }
        return sb.toString();
    }

    /**
     * Counts null, whitespace-only text and the word null in any case as empty. isNotEmpty is not
     * its exact opposite, because it returns true for "null".
     */
    public static boolean isEmpty(String data) {
        return data == null || "".equals(data.trim()) || "null".equalsIgnoreCase(data);
    }

    /**
     * True for any text with a non-whitespace character, including "null".
     */
    public static boolean isNotEmpty(String data) {
        return data != null && !data.trim().isEmpty();
    }

    /**
     * Null becomes an empty string; otherwise Double.toString, so 5.0 shows as "5.0".
     */
    public static String toString(Double doubleValue) {
        return doubleValue != null ? doubleValue.toString() : "";
    }

    /**
     * Null becomes an empty string.
     */
    public static String toString(Integer doubleValue) {
        return doubleValue != null ? doubleValue.toString() : "";
    }

    /**
     * Joins the non-null elements with TEXT_SEPERATOR and no spaces, skipping nulls without an
     * empty slot: [1, null, 2] gives "1,2". A null or empty collection gives "".
     */
    public static String toString(Collection<?> argList) {
        String str = "";
        if (argList != null && !argList.isEmpty()) {
            for (Object object : argList) {
                if (object != null) {
                    if (!str.isEmpty()) {
                        str += TEXT_SEPERATOR;
                    }
                    str += object.toString();
                }
            }
        }
        return str;
    }

    /**
     * Captures the whole printStackTrace output, causes included, as one string.
     */
    public static String toString(Throwable throwObj) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwObj.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Selects the first item equal to value and stops; if nothing matches, the current selection
     * stays. Every item must be a non-null String, or the cast or equals fails.
     */
    public static void setSelected(Spinner spin, String value) {
        for (int i = 0; i < spin.getCount(); i++) {
            String item = (String) spin.getItemAtPosition(i);
            if (item.equals(value)) {
                spin.setSelection(i);
                return;
            }
        }
    }

    /**
     * Tries day/month/year with slashes first, then falls back to toDate's compact year-month-day
     * form; text matching neither gives null.
     */
    public static Date toDisplayDate(String str) {
        if (isEmpty(str)) {
            return null;
        }

        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(str);
        } catch (ParseException e) {
            return toDate(str);
        }
    }

    /**
     * Compact form: four-digit year, two-digit month, two-digit day, no separators.
     */
    public static Date toDate(String str) {
        return toDate(str, "yyyyMMdd");
    }

    /**
     * DateFormat.parse(String) need not use the whole string, so trailing characters are ignored.
     * The default lenient mode rolls out-of-range fields forward instead of failing, so a month of
     * 13 becomes January of the next year.
     */
    public static Date toDate(String str, String format) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.US).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses 24-hour hours and minutes. The date part of the result is the formatter's base day,
     * not today, so only its time fields carry meaning.
     */
    public static Date toTime(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat("HHmm", Locale.US).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateForDisplay(Date date, String pattern) {
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Day, short English month name and four-digit year, joined by hyphens.
     */
    public static String formatDateForDisplay(Date date) {
        if (date == null)
            return "";
        return formatDateForDisplay(date, "dd-MMM-yyyy");
    }

    /**
     * Moves the date into the current year, keeping day and month, so the result shows this year's
     * occurrence. Calendar is lenient, so a leap day moved into a non-leap year rolls into March.
     * date must not be null.
     */
    public static String formatDateForBirthdayAnniversary(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar curDate = Calendar.getInstance();
        curDate.setTime(date);
        curDate.set(Calendar.YEAR, today.get(Calendar.YEAR));
        return formatDateForDisplay(curDate.getTime(), "dd-MMM-yyyy");
    }

    /**
     * Numeric day, month and four-digit year with hyphens; null gives "".
     */
    public static String formatDateForJson(Date date) {
        return formatDateForDisplay(date, "dd-MM-yyyy");
    }

    /**
     * Labels a date against today by calendar day only, ignoring time of day. The same day gives
     * "Call Right Now", the next day "Tomorrow", the previous day "Yesterday", and any other day
     * "". today is shifted +1 and then -2, so the third check looks at yesterday.
     */
    public static String getGapText(Date date) {
        if (date == null)
            return "";
        Calendar today = Calendar.getInstance();
        Calendar curDate = Calendar.getInstance();
        curDate.setTime(date);
        if (compare(today, curDate) == 0) {
            return "Call Right Now";
        }
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (compare(today, curDate) == 0) {
            return "Tomorrow";
        }
        today.add(Calendar.DAY_OF_YEAR, -2);
        if (compare(today, curDate) == 0) {
            return "Yesterday";
        }
        return "";
    }

    /**
     * Math.abs makes the argument order irrelevant. The span is truncated to whole days, so two
     * instants 47 hours apart give 1.
     */
    public static int getGapInDays(Date date1, Date date2) {
        Calendar today = Calendar.getInstance();
        Calendar curDate = Calendar.getInstance();
        today.setTime(date1);
        curDate.setTime(date2);
        long millis = Math.abs(today.getTimeInMillis() - curDate.getTimeInMillis());
        return (int) (millis / DAY_IN_MILLI);
    }

    /**
     * Compacts a list of compact-form date strings into one label, printing the month name only
     * when the month differs from the last month printed. Days 3, 5 and 9 of one March give "Mar
     * 3,5,9"; a later April 2 then adds ",Apr 2". Only MONTH is compared. An empty list gives "",
     * and an unparsable entry makes setTime(null) throw.
     */
    public static String getFormattedDate(List<String> dates) {
        if (dates.isEmpty())
            return "";
        Calendar prev = null;
        Calendar current = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();
        for (String strDate : dates) {
            Date date = toDate(strDate);
            current.setTime(date);
            if (prev == null) {
                prev = Calendar.getInstance();
                prev.setTime(date);
                builder.append(formatDateForDisplay(current.getTime(), "MMM d"));
            } else {
                if (current.get(Calendar.MONTH) == prev.get(Calendar.MONTH)) {
                    builder.append(",");
                    builder.append(formatDateForDisplay(current.getTime(), "d"));
                } else {
                    prev.setTime(date);
                    builder.append(",");
                    builder.append(formatDateForDisplay(current.getTime(), "MMM d"));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Calendar form of the same truncated, order-independent day count.
     */
    public static int getGapInDays(Calendar date1, Calendar date2) {
        long millis = Math.abs(date1.getTimeInMillis() - date2.getTimeInMillis());
        return (int) (millis / DAY_IN_MILLI);
    }

    /**
     * For today, tomorrow or (when withYesterday) yesterday, returns a string-resource label
     * followed by the formatted time. Any other day gets weekday, day and month, adding a
     * four-digit year for years up to 2000 or a two-digit year otherwise, but only when the year
     * differs from today's. The time suffix is attached only to the relative labels.
     */
    public static String toUserFriendlyDate(Context context, Date dateObj, Date timeObj, boolean withYesterday) {
        if (dateObj == null)
            return "";
        Calendar today = Calendar.getInstance();
        Calendar curDate = Calendar.getInstance();
        curDate.setTime(dateObj);
        String suffix = "";
        if (timeObj != null) {
            suffix = " " + formatTimeForDisplay(context, timeObj);
        }
        if (compare(today, curDate) == 0) {
            return context.getResources().getString(R.string.today) + suffix;
        }
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (compare(today, curDate) == 0) {
            return context.getResources().getString(R.string.tomorrow) + suffix;
        }
        // Here today holds yesterday; it is moved back to today before the year checks below.
        today.add(Calendar.DAY_OF_YEAR, -2);
        if (withYesterday && compare(today, curDate) == 0) {
            return context.getResources().getString(R.string.yesterday) + suffix;
        }
        // Restores today before the year test. Without this step, on the first of January the
        // shifted value would sit in the previous year and change which pattern is chosen.
        today.add(Calendar.DAY_OF_YEAR, 1);

        SimpleDateFormat dateFormat = null;
        if (today.get(Calendar.YEAR) == curDate.get(Calendar.YEAR)) {
            dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.US);
        } else if (curDate.get(Calendar.YEAR) <= 2000) {
            dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.US);
        } else {
            dateFormat = new SimpleDateFormat("EEE, d MMM yy", Locale.US);
        }
        return dateFormat.format(dateObj);
    }

    /**
     * Chooses the shortest pattern that stays clear relative to now: weekday and day within the
     * current month and year, day and month within the current year, and otherwise day, month and
     * two-digit year.
     */
    public static String toShortDate(Date dateObj) {
        if (dateObj == null)
            return "";
        Calendar today = Calendar.getInstance();
        Calendar curDate = Calendar.getInstance();
        curDate.setTime(dateObj);
        String pattern = "EEE d";
        if (today.get(Calendar.YEAR) != curDate.get(Calendar.YEAR)) {
            pattern = "d MMM yy";
        } else if (today.get(Calendar.MONTH) != curDate.get(Calendar.MONTH)) {
            pattern = "d MMM";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(dateObj);
    }

    /**
     * Uses the device's chosen date format through android.text.format.DateFormat, so the output
     * differs between devices.
     */
    public static String formatDateForDisplay(Context context, Date date) {
        if (date == null)
            return "";
        final java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(date);
    }

    /**
     * Turns 24-hour values into a zero-padded 12-hour clock: (0, 5) gives "12:05 AM", (12, 0)
     * gives "12:00 PM" and (15, 7) gives "03:07 PM".
     */
    public static String formatTimeForDisplay(int hours, int minutes) {
        String suffix = "AM";
        if (hours >= 12) {
            hours = hours - 12;
            suffix = "PM";
        }
        if (hours == 0) {
            hours = 12;
        }
        return prefixZero(hours) + ":" + prefixZero(minutes) + " " + suffix;
    }

    /**
     * Follows the device's 12- or 24-hour setting.
     */
    public static String formatTimeForDisplay(Context context, Date date) {
        if (date == null)
            return "";
        final java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
        return dateFormat.format(date);
    }

    /**
     * Formats as the compact year-month-day form and records the result of a check in the shared
     * static App.dateFormat. -1 means not yet checked; once the formatted text parses as a number
     * the flag becomes 0 and later calls skip the check. If it does not parse, the text is rebuilt
     * by hand from Calendar fields and the flag stays -1.
     */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        String dateStr = new SimpleDateFormat("yyyyMMdd", Locale.US)
                .format(date);
        if (App.dateFormat == -1) {
            try {
                Long.parseLong(dateStr);
                App.dateFormat = 0;
            } catch (Exception e) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                return ""
                        + calendar.get(Calendar.YEAR)
                        + (month > 9 ? "" : "0")
                        + month
                        + (day > 9 ? "" : "0") + day;
            }
        }
        return dateStr;
    }

    /**
     * Two-digit month followed by two-digit day, with no year.
     */
    public static String formatMonthDay(Date date) {
        if (date == null)
            return "";
        return new SimpleDateFormat("MMdd", Locale.US).format(date);
    }

    /**
     * 24-hour hours and minutes with no separator, the same form toTime parses.
     */
    public static String formatTime(Date time) {
        return formatTime(time, "HHmm");
    }

    public static String formatTime(Date date, String pattern) {
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Compares the day/month/year text of both instants in the default time zone, so any time on
     * the current day counts as today.
     */
    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        return format.format(date).equals(format.format(today.getTime()));
    }

    /**
     * Prepends ch until input reaches newLength, so lpad('0', "7", 3) gives "007". Input that is
     * already that long or longer is returned unchanged, never cut.
     */
    public static String lpad(char ch, String input, int newLength) {
        StringBuilder sb = new StringBuilder();
        for (int i = input.length(); i < newLength; i++) {
            sb.append(ch);
        }
        return sb.append(input).toString();
    }

    /**
     * Describes how far back fromDate lies by subtracting field values, not elapsed time, and uses
     * the largest unit that differs: year, then month, then week of month. A date in December of
     * last year therefore gives "1 Year Before". When the week numbers differ by 0 or 1, the day
     * of month decides: the same day gives "Today", one day gives "Yesterday" and three days give
     * "3 Days Before".
     */
    public static String dateBeforeTodayAsText(Date fromDate) {
        Calendar inDate = Calendar.getInstance();
        inDate.setTime(fromDate);
        Calendar today = Calendar.getInstance();
        String res = "Year";
        int diff = today.get(Calendar.YEAR) - inDate.get(Calendar.YEAR);
        if (diff == 0) {
            res = "Month";
            diff = today.get(Calendar.MONTH) - inDate.get(Calendar.MONTH);
            if (diff == 0) {
                diff = today.get(Calendar.WEEK_OF_MONTH)
                        - inDate.get(Calendar.WEEK_OF_MONTH);
                res = "Week";
                if (diff == 0 || diff == 1) {
                    res = "Day";
                    diff = today.get(Calendar.DAY_OF_MONTH) - inDate.get(Calendar.DAY_OF_MONTH);
                    if (diff == 0) {
                        res = "Today";
                    }
                }
            }
        }

        if ("Today".equals(res))
            return res;
        else if ("Day".equals(res) && diff == 1)
            return "Yesterday";

        // The plural "s" is added only when diff exceeds 1, so a diff of 1 gives "1 Month Before".
        return diff + " " + (diff > 1 ? res + "s" : res) + " Before";
    }

    /**
     * Copies the logcat buffer into log.txt at the root of external storage, replacing any earlier
     * file. The -d flag makes logcat print what it has and exit, so the read loop ends. If the
     * file cannot be opened the method returns silently, and IO errors while copying are also
     * ignored.
     */
    public void exportLog() {
        File logfile = new File(Environment.getExternalStorageDirectory(),
                "log.txt");
        FileOutputStream out;
        try {
            out = new FileOutputStream(logfile);
        } catch (FileNotFoundException e) {
            return;
        }
        try {
            // Let's write the output of logcat in our logfile.
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");
            Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[0]));
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                line += "\n";
                // Encodes each line as ISO-8859-1, one byte per character; characters outside that
                // set are written as '?'.
                byte[] b = line.getBytes("ISO-8859-1");
                out.write(b);
            }
            out.close();

        } catch (IOException e) {
        }
    }

    /**
     * Does nothing when no view in the dialog has focus, because the window token comes from the
     * focused view.
     */
    public static void hideSoftKeyboard(Dialog dialog) {
        View view = dialog.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) dialog
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Acts only when ctx is an Activity with a focused view; any other Context is ignored.
     */
    public static void hideSoftKeyboard(Context ctx) {
        if (ctx instanceof Activity) {
            View view = ((Activity) ctx).getCurrentFocus();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) ctx
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Same Activity-only rule as hideSoftKeyboard; any other Context does nothing.
     */
    public static void showSoftKeyboard(Context ctx, View view) {
        if (ctx instanceof Activity) {
            InputMethodManager manager = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(view, 0);
        }
    }

    /**
     * Mutates the calendar passed in. The start is day 1 of its month. It then sets days 29 to 32
     * in turn; lenient Calendar rolls an invalid day into the next month, and the first day that
     * does so is stepped back one to get the month's last day. For a 30-day month, day 31 rolls
     * over and the end is day 30; a non-leap February ends at 28. Time of day is kept in both
     * dates.
     */
    public static Date[] calculateMonthStartEnd(Calendar calendar) {
        Date[] rangeOfDate = new Date[2];
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int month = calendar.get(Calendar.MONTH);
        rangeOfDate[0] = calendar.getTime();
        for (int i = 29; i <= 32; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            if (calendar.get(Calendar.MONTH) != month) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                rangeOfDate[1] = calendar.getTime();
                break;
            }
        }
        return rangeOfDate;
    }

    /**
     * Both elements are the same instant, the calendar's current time.
     */
    public static Date[] calculateRangeToday(Calendar calendar) {
        Date[] rangeOfDate = new Date[2];
        rangeOfDate[0] = calendar.getTime();
        rangeOfDate[1] = calendar.getTime();
        return rangeOfDate;
    }

    /**
     * Mutates the calendar and returns an April-to-March year containing its date. January to
     * March belong to the year that began the previous April, so a February date in year Y gives
     * April 1 of Y-1 through March 31 of Y. Adding 11 months to April 1 lands on March 1, and day
     * 31 is then set.
     */
    public static Date[] calculateYearStartEnd(Calendar calendar) {
        Date[] rangeOfDate = new Date[2];
        if (calendar.get(Calendar.MONTH) < Calendar.APRIL) {
            calendar.add(Calendar.YEAR, -1);
        }

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.APRIL);
        rangeOfDate[0] = calendar.getTime();
        calendar.add(Calendar.MONTH, 11);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        rangeOfDate[1] = calendar.getTime();
        return rangeOfDate;
    }

    /**
     * The sign is from today's side: negative when date is a later day, positive when earlier, 0
     * for the same calendar day.
     */
    public static int compareWithToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return compare(today, calendar);
    }

    /**
     * Inclusive at both ends and measured by calendar day only, so any time on minDate or maxDate
     * counts as inside.
     */
    public static boolean isBetween(Date date, Date minDate, Date maxDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar minCal = Calendar.getInstance();
        minCal.setTime(minDate);
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(maxDate);
        if (compare(calendar, minCal) < 0 || compare(calendar, maxCal) > 0) {
            return false;
        }
        return true;
    }

    /**
     * Calendar form with the same inclusive, day-level bounds.
     */
    public static boolean isBetween(Calendar calendar, Calendar minCal, Calendar maxCal) {
        if (compare(calendar, minCal) < 0 || compare(calendar, maxCal) > 0) {
            return false;
        }
        return true;
    }

    public static int compare(Date firstDate, Date secondDate) {
        Calendar first = Calendar.getInstance();
        first.setTime(firstDate);
        Calendar second = Calendar.getInstance();
        second.setTime(secondDate);
        return compare(first, second);
    }

    /**
     * Orders two calendars by day: year first, then day of year when the years match, so two times
     * on one day compare as equal. Only the sign of the result matters.
     */
    public static int compare(Calendar firstDate, Calendar secondDate) {
        int res = compare(firstDate, secondDate, Calendar.YEAR);
        if (res == 0) {
            res = compare(firstDate, secondDate, Calendar.DAY_OF_YEAR);
        }
        return res;
    }

    /**
     * Compares a single Calendar field, such as YEAR or DAY_OF_YEAR, with Integer.compareTo.
     */
    public static int compare(Calendar firstDate, Calendar secondDate,
                              int dateType) {
        return Integer.valueOf(firstDate.get(dateType)).compareTo(
                secondDate.get(dateType));
    }

    /**
     * Whole-number text with no grouping. DecimalFormat rounds half-even, so 2.5 gives "2" and 3.5
     * gives "4".
     */
    public static String format(double data) {
        return new DecimalFormat("#").format(data);
    }

    /**
     * Applies HALF_UP to the exact binary value, because new BigDecimal(double) does not go
     * through the decimal text. 2.675 is stored slightly below itself, so round(2.675, 2) gives
     * 2.67. A negative precision throws IllegalArgumentException.
     */
    public static double round(double data, int precession) {
        if (precession < 0)
            throw new IllegalArgumentException();

        BigDecimal val = new BigDecimal(data);
        // setScale is immutable
        val = val.setScale(precession, RoundingMode.HALF_UP);
        return val.doubleValue();
    }

    /**
     * Rounds half-up to decimendSize places first; the formatter then always shows two decimals,
     * so decimendSize 0 turns 12.6 into "13.00" in an English locale.
     */
    public static String formatAmount(double amount, int decimendSize) {
        return amountFormater().format(round(amount, decimendSize));
    }

    /**
     * No pre-rounding; the formatter itself rounds to two places half-even.
     */
    public static String formatAmount(double amount) {
        return amountFormater().format(amount);
    }

    public static String formatAmount(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        return amountFormater().format(amount);
    }

    /**
     * Whole number with the default locale's grouping, such as "1,234,567" in English.
     */
    public static String formatNumber(long amount) {
        return numberFormater().format(amount);
    }

    public static NumberFormat numberFormater() {
        return NumberFormat.getIntegerInstance();
    }

    /**
     * A new formatter on every call, using the default locale with grouping and exactly two
     * decimals, so 1234.5 shows as "1,234.50" in English. Callers may change the returned instance
     * without affecting others.
     */
    public static NumberFormat amountFormater() {
        NumberFormat formater = DecimalFormat.getInstance();
        formater.setMaximumFractionDigits(2);
        formater.setMinimumFractionDigits(2);
        return formater;
    }

    /**
     * Writes value only when the key is absent, so an existing value of any type is never
     * overwritten. commit() writes synchronously and blocks the calling thread until the file is
     * saved.
     */
    public static void updatePrefDefault(Context context, int key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE);
        String preferenceKey = context.getString(key);
        if (!prefs.contains(preferenceKey)) {
            prefs.edit().putBoolean(preferenceKey, value).commit();
        }
    }

    /**
     * Overwrites unconditionally; key is a string resource id resolved to the preference name.
     */
    public static void updatePref(Context context, int key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE);
        String preferenceKey = context.getString(key);
        prefs.edit().putInt(preferenceKey, value).commit();
    }

    public static void updatePref(Context context, int key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE);
        String preferenceKey = context.getString(key);
        prefs.edit().putBoolean(preferenceKey, value).commit();
    }

    public static void updatePref(Context context, int key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE);
        String preferenceKey = context.getString(key);
        prefs.edit().putString(preferenceKey, value).commit();
    }

    /**
     * Int form of updatePrefDefault; it writes only when the key is missing.
     */
    public static void updatePrefDefault(Context context, int key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE);
        String preferenceKey = context.getString(key);
        if (!prefs.contains(preferenceKey)) {
            prefs.edit().putInt(preferenceKey, value).commit();
        }
    }

    /**
     * Null when unset. SharedPreferences.getString throws ClassCastException when the key holds a
     * non-string value, which getIntPreference relies on.
     */
    public static String getPreference(Context context, int key) {
        SharedPreferences prefs = context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE);
        return prefs.getString(context.getString(key), null);
    }

    /**
     * False when unset.
     */
    public static boolean getBooleanPreference(Context context, int key) {
        SharedPreferences prefs = context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(context.getString(key), false);
    }

    /**
     * Reads the value as a string and parses it, falling back to defaultValue when it is unset or
     * unparsable.
     */
    public static double getDoublePreference(Context context, int key, double defaultValue) {
        final String pref = getPreference(context, key);
        return asDouble(pref, defaultValue);
    }

    /**
     * Reads an int. If the key was stored as a string, the ClassCastException path parses that
     * string with asInt instead, truncating decimals, so a stored "4.8" yields 4.
     */
    public static int getIntPreference(Context context, int key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("com.garvitro.prx.pref", Context.MODE_PRIVATE);
        try {
            return prefs.getInt(context.getString(key), defaultValue);
        } catch (ClassCastException e) {
            final String pref = getPreference(context, key);
            return asInt(pref, defaultValue);
        }
    }

    /**
     * True only when every value is null or zero-length. Unlike isEmpty(String), whitespace and
     * the word null count as content here. No arguments gives true.
     */
    public static boolean isAllEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value))
                return false;
        }
        return true;
    }

    /**
     * Matches the exact uppercase codes "M" and "F" only; anything else, lowercase included, gives
     * "".
     */
    public static String toGenederDisplay(String gender) {
        if (gender == null) {
            return "";
        } else if (gender.equals("M")) {
            return "MALE";
        } else if (gender.equals("F")) {
            return "FEMALE";
        } else {
            return "";
        }
    }

    /**
     * Reads ANDROID_ID from the secure system settings.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Adds a comma only when the builder already has content, so the first value gets no leading
     * comma; null data is skipped.
     */
    public static void appendWithCommaIfRequired(StringBuilder sb, Object data) {
        if (data == null)
            return;
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append(data);
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", 12 gives "12".
     */
    public static String prefixZero(int value) {
        return (value < 10 ? "0" : "") + value;
    }

    /**
     * Inside the current week number of the current year only the short weekday name is shown;
     * otherwise it falls back to toShortDate.
     */
    public static String getTimeDiff(final Date inDate) {
        // Null gives an empty string.
        if (inDate == null) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        Calendar inCal = Calendar.getInstance();
        inCal.setTime(inDate);
        // The year is checked together with WEEK_OF_YEAR so that the same week number in another
        // year does not match.
        if (inCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && inCal.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR)) {
            return formatDateForDisplay(inCal.getTime(), "E");
        }

        return toShortDate(inCal.getTime());
    }

    /**
     * Prints month and day as passed, with no adjustment for Calendar's zero-based months: month
     * 3, day 7 gives "0307" followed by the year digits.
     */
    public static String formatDate(int year, int month, int day) {
        return prefixZero(month) + prefixZero(day) + year;
    }

    /**
     * 11, 12 and 13 take "th" before the last-digit rule, so 11 gives "11th" while 21 gives
     * "21st", 22 gives "22nd" and 23 gives "23rd".
     */
    public static String formatDayOfMonth(int dayOfMonth) {
        if (dayOfMonth >= 11 && dayOfMonth <= 13) {
            return dayOfMonth + "th";
        }
        switch (dayOfMonth % 10) {
            case 1:
                return dayOfMonth + "st";
            case 2:
                return dayOfMonth + "nd";
            case 3:
                return dayOfMonth + "rd";
            default:
                return dayOfMonth + "th";
        }
    }

    /**
     * Returns the first successful parse, so input accepted by an earlier pattern never reaches
     * later ones, and only null comes back when all fail. Patterns without a year give a date in
     * the formatter's default base year. With no explicit locale, month names must match the
     * default locale.
     */
    public static Date convertToDate(String date) {
        if (StringUtils.isEmpty(date)) {
            return null;
        }
        List<SimpleDateFormat> formats = new ArrayList<>();
        formats.add(new SimpleDateFormat("dd-MM-yyyy"));
        formats.add(new SimpleDateFormat("dd/MM/yyyy"));
        formats.add(new SimpleDateFormat("dd/MM/yy"));
        formats.add(new SimpleDateFormat("dd-MM-yy"));
        formats.add(new SimpleDateFormat("yyyyMMdd"));
        formats.add(new SimpleDateFormat("MMM d"));
        formats.add(new SimpleDateFormat("d MMM"));
        formats.add(new SimpleDateFormat("d-MMM"));
        formats.add(new SimpleDateFormat("MMM-d"));
        for (SimpleDateFormat dateFormat : formats) {
            try {
                return dateFormat.parse(date);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    /**
     * Expects a two-digit hour followed by the minutes, with an optional colon and AM/PM, for
     * example "09:30 AM". PM adds 12 to the hour, and an hour of 12 with AM or PM counts from 0.
     * "09:30 AM" to "05:15 PM": 570 to 1035 minutes,
     * 465 apart, giving "7 Hr 45 Minute". A non-numeric minute throws NumberFormatException.
     */
    public static String getTimeDiff(String startTime, String endTime) {
        final boolean isStartMeridianPM = startTime.contains("PM");
        final boolean isEndMeridianPM = endTime.contains("PM");
        final boolean isStartMeridian = isStartMeridianPM || startTime.contains("AM");
        final boolean isEndMeridian = isEndMeridianPM || endTime.contains("AM");

        startTime = startTime.replace("PM", "").replace("AM", "");
        endTime = endTime.toUpperCase().replace("AM", "").toUpperCase().replace("PM", "");

        startTime = startTime.replace(":", "").trim();
        endTime = endTime.replace(":", "").trim();

        // The hour is the first two characters once the colon is gone, so single-digit hours must
        // be zero-padded. asInt turns an unreadable start hour into 0, while the end hour uses
        // Integer.parseInt and throws.
        int startTimeHour = asInt(startTime.substring(0, 2), 0);
        int startTimeMinute = Integer.parseInt(startTime.substring(2));
        if (isStartMeridian) {
            // With an AM or PM marker, hour 12 becomes 0, so 12 AM is midnight; the start's PM
            // offset is added later in the minute formula.
            startTimeHour = startTimeHour % 12;
        }

        int endTimeHour = Integer.parseInt(endTime.substring(0,2));
        if (isEndMeridian) {
            // The end's PM offset of 12 hours is added here rather than in the formula below.
            endTimeHour = endTimeHour % 12 + (isEndMeridianPM ? 12 : 0);
        }
        int endTimeMinute = Integer.parseInt(endTime.substring(2));

        // Hours and minutes share the sign of the difference, and Math.abs drops it, so swapping
        // start and end gives the same text. A whole-hour span ends in "Hr " with a trailing
        // space.
        int diffInMinute = (endTimeHour * 60 + endTimeMinute) - (startTimeHour * 60 + startTimeMinute + (isStartMeridianPM ? 12 : 0)* 60);
        final int hours = (diffInMinute / 60);
        final int minutes = (diffInMinute % 60);

        return "" + Math.abs(hours) + " Hr " + (minutes != 0 ? Math.abs(minutes) + " Minute" : "");
    }

    /**
     * Same parsing as getTimeDiff(String, String), but returns signed minutes, negative when end
     * is earlier: "05:15 PM" to "09:30 AM" gives -465.
     */
    public static int getTimeDiffInMin(String startTime, String endTime) {
        final boolean isStartMeridianPM = startTime.contains("PM");
        final boolean isEndMeridianPM = endTime.contains("PM");
        final boolean isStartMeridian = isStartMeridianPM || startTime.contains("AM");
        final boolean isEndMeridian = isEndMeridianPM || endTime.contains("AM");

        startTime = startTime.replace("PM", "").replace("AM", "");
        endTime = endTime.toUpperCase().replace("AM", "").toUpperCase().replace("PM", "");

        startTime = startTime.replace(":", "").trim();
        endTime = endTime.replace(":", "").trim();

        int startTimeHour = asInt(startTime.substring(0, 2), 0);
        int startTimeMinute = Integer.parseInt(startTime.substring(2));
        if (isStartMeridian) {
            startTimeHour = startTimeHour % 12;
        }

        int endTimeHour = Integer.parseInt(endTime.substring(0,2));
        if (isEndMeridian) {
            endTimeHour = endTimeHour % 12 + (isEndMeridianPM ? 12 : 0);
        }
        int endTimeMinute = Integer.parseInt(endTime.substring(2));

        return (endTimeHour * 60 + endTimeMinute) - (startTimeHour * 60 + startTimeMinute + (isStartMeridianPM ? 12 : 0)* 60);
    }

    /**
     * The millisecond span is narrowed to int, which holds at most about 24.8 days; longer spans
     * wrap around.
     */
    public static int getDiff(Calendar endDate, Calendar startDate) {
        return (int)(endDate.getTimeInMillis() - startDate.getTimeInMillis());
    }

    /**
     * Hours 0–11 give morning, 12–15 afternoon, 16–20 evening and 21–23 night, read from the
     * device clock.
     */
    public static String getWish() {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (currentHour >= 0 && currentHour < 12) {
            return "Good Morning";
        } else if (currentHour >= 12 && currentHour < 16) {
            return "Good Afternoon";
        } else if (currentHour >= 16 && currentHour < 21) {
            return "Good Evening";
        } else if (currentHour >= 21 && currentHour < 24) {
            return "Good Night";
        }
        return "";
    }

    /**
     * Lower-cases everything, then upper-cases the first letter at the start or after whitespace,
     * a period, apostrophe, hyphen or comma: "o'NEIL-smith jr." gives "O'Neil-Smith Jr.". Digits
     * do not reset the flag, so "3rd" gives "3Rd". Null gives "".
     */
    public static String capitalizeString(String str) {
        if (str == null) {
            return "";
        }

        char[] chars = str.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i])
                    || chars[i] == '.' || chars[i] == '\''
                    || chars[i] == '-' || chars[i] == ',') {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Above API 23 it returns a content URI from the FileProvider with this authority, which
     * throws IllegalArgumentException for files outside the provider's configured paths. At API 23
     * or below it returns a plain file URI.
     */
    public static Uri fromFile(Context context, File file) {
        Uri path = null;
        if (android.os.Build.VERSION.SDK_INT > 23) {
            path = FileProvider.getUriForFile(context, "com.garvitro.prx.provider", file);
        } else {
            path = Uri.fromFile(file);
        }
        return path;
    }

    /**
     * The argument is unboxed, so null throws NullPointerException.
     */
    public static Date timeInMillsToDate(Long timeInMills) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);
        return calendar.getTime();
    }

    /**
     * Upper-cases only the first character and lower-cases the rest. An empty string throws
     * ArrayIndexOutOfBoundsException at chars[0].
     */
    public static String capitalizeSingleSentence(String str) {
        char[] chars = str.toLowerCase().toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        return String.valueOf(chars);
    }

    /**
     * A missing key, or one mapped to null, counts from 0; count may be negative to decrement.
     */
    public static void addCounter(Map<String, Integer> counterMap, String key,
                                  int count) {
        Integer value = counterMap.get(key);
        if (value == null)
            value = 0;
        counterMap.put(key, value + count);
    }

    /**
     * Decodes the resource and copies it into a mutable ARGB_8888 bitmap, which Canvas needs to
     * draw on. text1 is drawn in white starting at a quarter of the width, and text2 in the
     * primary color at three quarters. Both use a 35-pixel text size and a baseline at three
     * quarters of the height. On a 200 by 100 bitmap the texts start at x 50 and x 150 on baseline
     * y 75.
     */
    public static BitmapDrawable writeOnInDrawable(int drawableId, String text1, String text2, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paintRed = new Paint();
        paintRed.setStyle(Paint.Style.FILL);
        paintRed.setColor(Color.WHITE);
        paintRed.setTextSize(35.0f);
        Paint paintWhite = new Paint();
        paintWhite.setStyle(Paint.Style.FILL);
        paintWhite.setColor(context.getResources().getColor(R.color.color_primary));
        paintWhite.setTextSize(35.0f);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text1, bitmap.getWidth() / 4, bitmap.getHeight() / 2 + (bitmap.getHeight() / 4), paintRed);
        canvas.drawText(text2, (3 * bitmap.getWidth()) / 4, bitmap.getHeight() / 2 + (bitmap.getHeight() / 4), paintWhite);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Same layout and sizes as writeOnInDrawable with the two colors swapped: text1 in the primary
     * color and text2 in white.
     */
    public static BitmapDrawable writeOnOutDrawable(int drawableId, String text1, String text2, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paintRed = new Paint();
        paintRed.setStyle(Paint.Style.FILL);
        paintRed.setColor(context.getResources().getColor(R.color.color_primary));
        paintRed.setTextSize(35.0f);
        Paint paintWhite = new Paint();
        paintWhite.setStyle(Paint.Style.FILL);
        paintWhite.setColor(Color.WHITE);
        paintWhite.setTextSize(35.0f);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text1, bitmap.getWidth() / 4, bitmap.getHeight() / 2 + (bitmap.getHeight() / 4), paintRed);
        canvas.drawText(text2, (3 * bitmap.getWidth()) / 4, bitmap.getHeight() / 2 + (bitmap.getHeight() / 4), paintWhite);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
