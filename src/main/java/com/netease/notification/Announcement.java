package com.netease.notification;

/**
 * Payload of a system announcement: its id, text and expiry (epoch ms).
 */
public class Announcement {

    private Long id;
    private String announcement;
    private Long expiredDate;

    public Long getId() {
        return id;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public Long getExpiredDate() {
        return expiredDate;
    }
}
