package com.elvania.crm.data.model.task;

import java.io.Serializable;

/**
 * A task: its title and content, its owner, and the task it is a sub-task of (0: none).
 */
public class ScheduleTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String title;
    private String content;
    private long parentId;
    private String ownerName;
    private String statusVal;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getParentId() {
        return parentId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getStatusVal() {
        return statusVal;
    }
}
