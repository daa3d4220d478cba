package com.elvania.crm.data.model.task;

import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A task: its title and content, its owner and status. The tasks
 * kept on the device are rows of schedule_task, by id and the user they belong to, with the
 * title and the reminder time ("yyyy-MM-dd HH:mm:ss") their alarm needs.
 */
@DatabaseTable(tableName = "schedule_task", daoClass = ScheduleTaskDaoImpl.class)
public class ScheduleTask implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private Long id;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String remindTime;
    private String content;
    private String ownerName;
    private String statusVal;

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getContent() {
        return content;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getStatusVal() {
        return statusVal;
    }
}
