/*
 * Each start command runs an AsyncTask that GETs the company's employee list and parses it as a
 * Result of departments. The task syncs the employees through EmployeeService and saves each
 * department through the department DAO. Back on the main thread, if a list came back, it marks
 * the base data as fetched and broadcasts ACTION_BASE_DATA_UPDATE. It then clears the started flag
 * and stops itself.
 */
package com.elvania.crm.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.User;
import com.elvania.crm.data.model.RequestResult;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.util.HttpCommonUtils;
import com.elvania.crm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Fetches the company's departments and employees (after a login, and again when a notification
 * names a colleague the device does not know) and tells the screens that the base data changed.
 */
public class BaseDataUpdateService extends Service {

    public static final String ACTION_BASE_DATA_UPDATE = "com.elvania.crm.BASE_DATA_UPDATE";

    /**
     * True from a start command until its task finishes. It is static, so isStarted can report it
     * without a reference to the service.
     */
    private static boolean started;

    private final Logger logger = LoggerFactory.getLogger(BaseDataUpdateService.class);

    public static boolean isStarted() {
        return started;
    }

    public static void sendUpdateBroadcast() {
        // Sent through the application's Context.sendBroadcast, not through a local broadcast
        // manager.
        MainApplication.getInstance().sendBroadcast(new Intent(ACTION_BASE_DATA_UPDATE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;
        new AsyncTask<Void, Void, List<Department>>() {
            @Override
            protected List<Department> doInBackground(Void... params) {
                RequestResult<String> result = new HttpCommonUtils()
                        .doHttpGet(Common.REST_URI + "/" + new User().getCompanyId() + "/employees");
                // When the GET fails this returns null, so onPostExecute neither sets the flag nor
                // broadcasts.
                if (!result.isSuccess()) {
                    return null;
                }
                Result<List<Department>> departments = new Gson().fromJson(result.getResult(),
                        new TypeToken<Result<List<Department>>>() { }.getType());
                List<Department> list = departments.getResultObject();
                if (list != null) {
                    // Employees are synced before the departments are saved.
                    new EmployeeService().synEmployees(list);
                    // A failure while saving departments is only logged; the list is still
                    // returned, so the flag is set and the broadcast still goes out.
                    try {
                        DepartmentDaoImpl departmentDao = (DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class);
                        for (Department department : list) {
                            departmentDao.saveOrUpdate(department);
                        }
                    } catch (Exception e) {
                        logger.error(Utils.getStackTrace(e));
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Department> result) {
                if (result != null) {
                    MainApplication.getInstance().getPreferces().putBoolean("is_getbasedate_info", true);
                    sendUpdateBroadcast();
                }
                started = false;
                stopSelf();
            }
        }.execute();
        // If the process is killed, the service is not restarted; a new start command is needed.
        return START_NOT_STICKY;
    }
}
