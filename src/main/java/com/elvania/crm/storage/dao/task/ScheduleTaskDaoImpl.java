package com.elvania.crm.storage.dao.task;

import com.elvania.crm.activity.task.TaskReminder;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.storage.MainApplication;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The ScheduleTask table, the tasks kept on the phone for their reminders, per user;
 * DBHelper.getDao hands it out.
 */
public class ScheduleTaskDaoImpl extends BaseDaoImpl<ScheduleTask, Long> {

    public ScheduleTaskDaoImpl(ConnectionSource connectionSource, Class<ScheduleTask> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<ScheduleTask> getTasks(Long userId) throws SQLException {
        return queryForEq("userId", userId);
    }

    /** Removes the user's copy of the task and its reminder. */
    public void deleteDataById(Long userId, Long taskId) throws SQLException {
        DeleteBuilder<ScheduleTask, Long> delete = deleteBuilder();
        delete.where().eq("userId", userId).and().eq("id", taskId);
        if (delete.delete() > 0) {
            TaskReminder.cancel(MainApplication.getInstance(), taskId);
        }
    }
}
