package com.elvania.crm.data.model.task;

import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A task of the user kept on the device.
 */
@DatabaseTable(tableName = "schedule_task", daoClass = ScheduleTaskDaoImpl.class)
public class ScheduleTask {

    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private Long taskId;
}
