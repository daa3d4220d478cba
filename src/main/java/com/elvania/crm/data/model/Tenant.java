package com.elvania.crm.data.model;

/**
 * The company account: its service period and edition come from the server.
 */
public class Tenant {

    private Long id;
    private String servicesname;
    /** yyyy-MM-dd HH:mm:ss */
    private String endTime;
    private int serviceDaysAvailable;
    private String edition;

    public Long getId() {
        return id;
    }

    public String getServicesname() {
        return servicesname;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getServiceDaysAvailable() {
        return serviceDaysAvailable;
    }

    public String getEdition() {
        return edition;
    }
}
