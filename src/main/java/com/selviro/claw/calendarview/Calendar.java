/*
 * Holds one day as year, month and day, plus the weekday and flags for the shown month and for
 * today, and an optional scheme text and colour. The of factory derives the weekday and flags from
 * a LocalDate and the month on display, and toLocalDate converts back. equals, hashCode and
 * compareTo use only year, month and day. Weekday, flags and scheme play no part in identity.
 */
package com.selviro.claw.calendarview;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Locale;

/**
 * One day of the calendar widget. Month is 1-based, week is 0 for Sunday to 6 for Saturday.
 * toString() is the yyyyMMdd key under which scheme marks are looked up.
 */
public final class Calendar implements Serializable, Comparable<Calendar> {

    private int year;
    private int month;
    private int day;
    private int week;
    private boolean currentMonth;
    private boolean currentDay;
    private String scheme;
    private int schemeColor;

    public Calendar() {
    }

    static Calendar of(LocalDate date, int shownYear, int shownMonth) {
        Calendar calendar = new Calendar();
        calendar.year = date.getYear();
        calendar.month = date.getMonthValue();
        calendar.day = date.getDayOfMonth();
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday; % 7 turns Sunday into
        // 0 and leaves the others as they are.
        calendar.week = date.getDayOfWeek().getValue() % 7;
        // False for the leading and trailing days borrowed from the neighbouring months.
        calendar.currentMonth = calendar.year == shownYear && calendar.month == shownMonth;
        // Reads the system clock when the object is built, so the flag only changes when the cells
        // are rebuilt.
        calendar.currentDay = date.equals(LocalDate.now());
        return calendar;
    }

    LocalDate toLocalDate() {
        // Throws DateTimeException if the setters left an impossible combination, such as month
        // 13.
        return LocalDate.of(year, month, day);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public boolean hasScheme() {
        // A null or empty scheme string both count as no scheme.
        return scheme != null && !scheme.isEmpty();
    }

    public boolean isSameDay(Calendar other) {
        // A null argument gives false.
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    @Override
    public int compareTo(Calendar other) {
        // Every field is zero-padded to a fixed width, so string order matches date order for
        // four-digit years.
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Calendar && isSameDay((Calendar) other);
    }

    @Override
    public int hashCode() {
        // Packs the same digits that toString prints into one int for four-digit years, and
        // matches equals because it uses the same three fields.
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps ASCII digits under any default locale, so the key stays the same as
        // the keys in the scheme map.
        return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
    }
}
