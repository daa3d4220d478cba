/*
 * Stand-in for the month-grid calendar library's manager (not served by any registry): obtainDPInfo
 * computes a month's 6x7 grid, weeks starting on Sunday, with the month's 1st in the first row and the
 * days of the months before and after filling the other cells.
 */
package com.calendar.bizs.calendars;

import com.calendar.entities.DPInfo;

import java.util.Calendar;

public class DPCManager {

    private static final DPCManager INSTANCE = new DPCManager();

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    /** The grid of the given month (1-12) as [week row 0-5][weekday 0-6, Sunday first]. */
    public DPInfo[][] obtainDPInfo(int year, int month) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        DPInfo[][] grid = new DPInfo[6][7];
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                int y = day.get(Calendar.YEAR);
                int m = day.get(Calendar.MONTH) + 1;
                int d = day.get(Calendar.DAY_OF_MONTH);
                boolean today = y == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
                grid[row][col] = new DPInfo(y, m, d, y == year && m == month, today, col == 0 || col == 6);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return grid;
    }
}
