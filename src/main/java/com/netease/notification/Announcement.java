package com.netease.notification;

/**
 * Payload of a system announcement, with its expiry (epoch ms).
 */
public class Announcement {

    private String announcement;
    private Long expiredDate;

    public String getAnnouncement() {
        return announcement;
    }

    public Long getExpiredDate() {
        return expiredDate;
    }
}
