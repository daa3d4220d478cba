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
    /** 0 release, 1 uat, 2 vip: the client package the tenant uses. */
    private int tenantType;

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

    public int getTenantType() {
        return tenantType;
    }
}
