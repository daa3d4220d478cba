package com.netease.notification;

/**
 * Payload of a task notification: the task, who did what to it (category) and its end date.
 */
public class Scheduled {

    public enum Type {
        delegate, finish, distribute, cancelResponsible, cancelParticipants, expiration, delete, comment
    }

    private Long id;
    private Long manager;
    private Long operator;
    private String category;
    private String name;
    private Long endDate;

    public Long getId() {
        return id;
    }

    public Long getManager() {
        return manager;
    }

    public Long getOperator() {
        return operator;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public Long getEndDate() {
        return endDate;
    }
}
