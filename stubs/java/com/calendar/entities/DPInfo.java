/*
 * Stand-in for the month-grid calendar library's day cell (not served by any registry): one day of the
 * grid, which may belong to the month before or after the one shown.
 */
package com.calendar.entities;

public class DPInfo {

    private final int year;

    private final int month;

    private final int day;

    private final boolean inMonth;

    private final boolean today;

    private final boolean weekend;

    public DPInfo(int year, int month, int day, boolean inMonth, boolean today, boolean weekend) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.inMonth = inMonth;
        this.today = today;
        this.weekend = weekend;
    }

    public int getYear() {
        return year;
    }

    /** The cell's own month, 1-12. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** The day-of-month text shown in the cell, "1" to "31". */
    public String getText() {
        return String.valueOf(day);
    }

    /** False for the neighbouring months' days that fill the grid's edges. */
    public boolean isInMonth() {
        return inMonth;
    }

    public boolean isToday() {
        return today;
    }

    /** Saturday or Sunday. */
    public boolean isWeekend() {
        return weekend;
    }
}
