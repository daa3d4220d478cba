package com.elvania.crm.data.model;

/**
 * A named point on the map, in degrees.
 */
public class PointInfo {

    public double latitude;
    public double longitude;
    public String name;

    public PointInfo(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }
}
