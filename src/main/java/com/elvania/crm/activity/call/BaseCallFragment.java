package com.elvania.crm.activity.call;

import com.elvania.crm.data.model.User;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.service.EmployeeService;
import com.elvania.crm.util.HttpCommonUtils;
import com.google.gson.Gson;

/**
 * Base of the tabs of the call screen; CommonFragment hands them the local broadcasts they name.
 */
public abstract class BaseCallFragment extends CommonFragment implements IScrollList {

    protected User user = new User();
    protected HttpCommonUtils httpCommonUtils = new HttpCommonUtils();
    protected Gson jsonParser = new Gson();
    protected EmployeeService employeeService = new EmployeeService();

    /** The tab pages have no top bar, so nothing of it is wired here. */
    @Override
    protected void setListener() {
    }

    @Override
    public abstract String getTitle();

    @Override
    public abstract int getIconId();

    public abstract void setIconId(int iconId);
}
