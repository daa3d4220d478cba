package com.elvania.crm.storage.dao.task;

import com.elvania.crm.data.model.task.ScheduleTask;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The ScheduleTask table; DBHelper.getDao hands it out.
 */
public class ScheduleTaskDaoImpl extends BaseDaoImpl<ScheduleTask, Long> {

    public ScheduleTaskDaoImpl(ConnectionSource connectionSource, Class<ScheduleTask> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /** Removes the user's copy of the task. */
    public void deleteDataById(Long userId, Long taskId) throws SQLException {
        com.j256.ormlite.stmt.DeleteBuilder<ScheduleTask, Long> delete = deleteBuilder();
        delete.where().eq("userId", userId).and().eq("id", taskId);
        delete.delete();
    }
}
