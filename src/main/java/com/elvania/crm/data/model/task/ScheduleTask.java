package com.elvania.crm.data.model.task;

import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A task of the logged-in user kept on the phone for its reminder; remindTime is
 * "yyyy-MM-dd HH:mm:ss".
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
}
