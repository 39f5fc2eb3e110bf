package com.garvitro.prx.util.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Day schedule of a standard plan (preferred call day), given as a cron expression: Quartz style
 * "sec min hour day-of-month month day-of-week [year]" or Unix style "min hour day-of-month month
 * day-of-week". A date matches when the expression fires at some time on that day; the time
 * fields are only validated. Supports * ? lists, ranges, steps, names (JAN, MON), and L, W, LW,
 * L-n, nL and n#k. When both day fields are restricted, either may match.
 */
public class CronUtils {

    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    private static final String[] DAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    private final boolean[] monthDays = new boolean[32];
    private final boolean[] months = new boolean[13];
    private final boolean[] weekDays = new boolean[8];
    private boolean[] years;
    private final boolean anyMonthDay, anyWeekDay;
    /** {'L', days before month end} or {'W', day, 0 for last}. */
    private final List<int[]> monthDayRules = new ArrayList<int[]>();
    /** {'L', weekday} for the last such weekday, {'#', weekday, n} for the n-th. */
    private final List<int[]> weekDayRules = new ArrayList<int[]>();

    /**
     * @throws IllegalArgumentException when the expression cannot be parsed
     */
    public CronUtils(String expression) {
        String[] f = expression.trim().toUpperCase(Locale.US).split("\\s+");
        boolean unix = f.length == 5;
        if (!unix && f.length != 6 && f.length != 7) {
            throw new IllegalArgumentException("Invalid cron expression: " + expression);
        }
        int d = unix ? 2 : 3;
        if (!unix) {
            parse(f[0], 0, 59, null, 0, new boolean[60]);
        }
        parse(f[d - 2], 0, 59, null, 0, new boolean[60]);
        parse(f[d - 1], 0, 23, null, 0, new boolean[24]);
        anyMonthDay = "*".equals(f[d]) || "?".equals(f[d]);
        anyWeekDay = "*".equals(f[d + 2]) || "?".equals(f[d + 2]);
        parseMonthDays(f[d]);
        parse(f[d + 1], 1, 12, MONTHS, 1, months);
        parseWeekDays(f[d + 2], unix);
        if (f.length == 7) {
            years = new boolean[2100];
            parse(f[6], 1970, 2099, null, 0, years);
        }
    }

    /**
     * True when the expression fires on the day of the given date.
     */
    public boolean isSatisfiedBy(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        if (years != null && (year >= years.length || !years[year])) {
            return false;
        }
        if (!months[c.get(Calendar.MONTH) + 1]) {
            return false;
        }
        if (anyMonthDay) {
            return anyWeekDay || matchesWeekDay(c);
        }
        if (anyWeekDay) {
            return matchesMonthDay(c);
        }
        return matchesMonthDay(c) || matchesWeekDay(c);
    }

    /**
     * True when the expression fires on any day from the day of from through the day of to.
     */
    public boolean isSatisfiedBy(Date from, Date to) {
        Calendar day = startOfDay(from);
        Calendar end = startOfDay(to);
        while (!day.after(end)) {
            if (isSatisfiedBy(day.getTime())) {
                return true;
            }
            day.add(Calendar.DATE, 1);
        }
        return false;
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private boolean matchesMonthDay(Calendar c) {
        int day = c.get(Calendar.DAY_OF_MONTH);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (monthDays[day]) {
            return true;
        }
        for (int[] rule : monthDayRules) {
            if (rule[0] == 'L' && day == last - rule[1]) {
                return true;
            }
            if (rule[0] == 'W' && rule[1] <= last && day == nearestWeekday(c, rule[1] == 0 ? last : rule[1], last)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesWeekDay(Calendar c) {
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (weekDays[weekDay]) {
            return true;
        }
        for (int[] rule : weekDayRules) {
            if (rule[1] != weekDay) {
                continue;
            }
            if (rule[0] == 'L' && day + 7 > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                return true;
            }
            if (rule[0] == '#' && (day - 1) / 7 + 1 == rule[2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Weekday (Mon-Fri) nearest to the target day of c's month, without leaving the month.
     */
    private static int nearestWeekday(Calendar c, int target, int last) {
        int weekDay = ((c.get(Calendar.DAY_OF_WEEK) - 1 + target - c.get(Calendar.DAY_OF_MONTH)) % 7 + 7) % 7 + 1;
        if (weekDay == Calendar.SATURDAY) {
            return target == 1 ? 3 : target - 1;
        }
        if (weekDay == Calendar.SUNDAY) {
            return target == last ? target - 2 : target + 1;
        }
        return target;
    }

    private void parseMonthDays(String field) {
        for (String item : field.split(",")) {
            if (item.equals("L")) {
                monthDayRules.add(new int[]{'L', 0});
            } else if (item.startsWith("L-")) {
                monthDayRules.add(new int[]{'L', check(Integer.parseInt(item.substring(2)), 0, 30)});
            } else if (item.equals("LW")) {
                monthDayRules.add(new int[]{'W', 0});
            } else if (item.endsWith("W")) {
                monthDayRules.add(new int[]{'W', check(Integer.parseInt(item.substring(0, item.length() - 1)), 1, 31)});
            } else {
                parse(item, 1, 31, null, 0, monthDays);
            }
        }
    }

    private void parseWeekDays(String field, boolean unix) {
        // Unix numbers days 0-7 with Sunday as 0 and 7; Quartz numbers them 1-7 from Sunday.
        // Names map to the same numbers: SUN is 0 for Unix and 1 for Quartz.
        int min = unix ? 0 : 1;
        for (String item : field.split(",")) {
            int hash = item.indexOf('#');
            if (hash > 0) {
                weekDayRules.add(new int[]{'#', weekDay(item.substring(0, hash), unix),
                        check(Integer.parseInt(item.substring(hash + 1)), 1, 5)});
            } else if (item.length() > 1 && item.endsWith("L")) {
                weekDayRules.add(new int[]{'L', weekDay(item.substring(0, item.length() - 1), unix)});
            } else if (item.equals("L")) {
                weekDays[Calendar.SATURDAY] = true;
            } else {
                boolean[] set = new boolean[8];
                parse(item, min, 7, DAYS, min, set);
                for (int v = min; v <= 7; v++) {
                    if (set[v]) {
                        weekDays[unix ? v % 7 + 1 : v] = true;
                    }
                }
            }
        }
    }

    private static int weekDay(String value, boolean unix) {
        int v = value(value, unix ? 0 : 1, 7, DAYS, unix ? 0 : 1);
        return unix ? v % 7 + 1 : v;
    }

    /**
     * Marks the values of a comma list of *, ?, n, a-b, with optional /step, in set. A range whose
     * start is above its end wraps around, e.g. FRI-MON.
     */
    private static void parse(String field, int min, int max, String[] names, int nameBase, boolean[] set) {
        for (String item : field.split(",")) {
            int step = 1;
            String range = item;
            int slash = item.indexOf('/');
            if (slash >= 0) {
                step = check(Integer.parseInt(item.substring(slash + 1)), 1, max - min + 1);
                range = item.substring(0, slash);
            }
            int lo, hi;
            if (range.equals("*") || range.equals("?")) {
                lo = min;
                hi = max;
            } else {
                int dash = range.indexOf('-', 1);
                lo = value(dash > 0 ? range.substring(0, dash) : range, min, max, names, nameBase);
                hi = dash > 0 ? value(range.substring(dash + 1), min, max, names, nameBase) : (slash >= 0 ? max : lo);
            }
            int size = max - min + 1;
            int span = hi >= lo ? hi - lo : hi + size - lo;
            for (int i = 0; i <= span; i += step) {
                set[min + (lo - min + i) % size] = true;
            }
        }
    }

    private static int value(String value, int min, int max, String[] names, int nameBase) {
        int index = names == null ? -1 : Arrays.asList(names).indexOf(value);
        return check(index >= 0 ? index + nameBase : Integer.parseInt(value), min, max);
    }

    private static int check(int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("Cron value " + value + " out of range " + min + "-" + max);
        }
        return value;
    }
}
