package com.elvania.crm.data.model.attendance;

/**
 * One sign-in: when, where, how far from the attendance place and whether within its range.
 */
public class AttendanceRecord {

    private String signTime;
    private String address;
    private int distance;
    private boolean normal;

    public String getSignTime() {
        return signTime;
    }

    public String getAddress() {
        return address;
    }

    public int getDistance() {
        return distance;
    }

    public boolean isNormal() {
        return normal;
    }
}
