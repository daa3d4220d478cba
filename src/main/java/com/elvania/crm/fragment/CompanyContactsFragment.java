/*
 * Shows the company address book as a pull-to-refresh, letter-indexed list of employees, each of
 * which can be called by tapping it. When the activity is created, employees for the user's
 * company are read from the local DAO on a background task. Only those with a phone or mobile
 * number are kept, and they are handed to a ContactsAdapter. Pulling down fetches the company's
 * departments over HTTP, passes them to employeeService.synEmployees and then reloads from the
 * DAO. Typing in the search box filters the shared employees list by display name, and the side
 * bar jumps to letter sections. Scroll events are forwarded to an optional ScrollTabHolder
 * together with this fragment's tab position.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.call.BaseCallFragment;
import com.elvania.crm.activity.call.CallDepartmentActivity;
import com.elvania.crm.activity.call.CallHistoryMainActivity;
import com.elvania.crm.adapter.ContactsAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.RequestResult;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.ResizeLinearLayout;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.sortlist.SideBar;
import com.elvania.crm.widget.sortlist.SuspendingHeaderListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CompanyContactsFragment extends BaseCallFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener,
        PullToRefreshBase.OnRefreshListener<ListView>, SearchDataSetAccessible<Employee> {

    /**
     * Created anew on the background thread each time local data is loaded; it stays null until
     * the first load runs.
     */
    EmployeeDaoImpl employeeDao = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // loadLocalData calls pinnedHeaderListView.showLoading at once, so findView must already
        // have assigned the list view by this point.
        super.onActivityCreated(savedInstanceState);
        // 请求一次本地员工数据
        loadLocalData();
    }

    /**
     * The list the adapter shows and the search filters against. removeNotPhone refills it in
     * place, with one row per number, so an employee can appear twice.
     */
    ArrayList<Employee> employees = new ArrayList<Employee>();

    /**
     * Selection and filter state handed to the search screen through the SearchDataSetAccessible
     * methods below, which only delegate to this holder.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    SuspendingHeaderListView pinnedHeaderListView;
    private LinearLayout llDepartment, llGroupHeader;
    private View llSearch, contactsHeader, maskLayerView;
    private XClearEditText xSearch;
    private Button btnCancel;
    private ContactsAdapter adapter;
    private TextView tv_show;
    private SideBar sideBar;

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);

        pinnedHeaderListView = (SuspendingHeaderListView) contentView
                .findViewById(R.id.xlv_contacts);
        // Only pulling down from the top triggers onRefresh; there is no load-more at the bottom.
        pinnedHeaderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pinnedHeaderListView.setDefaultEmptyView();
        View susView = contentView.findViewById(R.id.text_contacts_header_index);
        pinnedHeaderListView.setSuspendingView(susView, (TextView) susView);

        pinnedHeaderListView.setOnItemClickListener(this);

        contactsHeader = View.inflate(getActivity(), R.layout.contacts_header, null);
        llGroupHeader = (LinearLayout) contactsHeader.findViewById(R.id.ll_groups);
        llGroupHeader.setVisibility(View.GONE);
        pinnedHeaderListView.setSelected(true);
        pinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The holder is optional; without one, scroll positions are not shared with other
                // tabs.
                if (mHolder != null) {
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                            getFragmentPosition());
                }
            }
        });

        pinnedHeaderListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

            @Override
            public void onHeaderScroll(boolean isRefreshing, boolean isTop, int value) {
                // Header drags are forwarded only while the list is scrolled to its top.
                if (mHolder != null && isTop) {
                    mHolder.onHeaderScroll(isRefreshing, value, getFragmentPosition());
                }
            }
        });

        // Must run before contactsHeader is added, so that the spacer sized to the holder's header
        // height becomes the first header row.
        setListHeader();

        pinnedHeaderListView.getRefreshableView().addHeaderView(contactsHeader);
        llSearch = contactsHeader.findViewById(R.id.custom_search_pop);
        llSearch.setVisibility(View.VISIBLE);
        llDepartment = (LinearLayout) contactsHeader.findViewById(R.id.ll_department);
        tv_show = (TextView) contentView.findViewById(R.id.tv);
        sideBar = (SideBar) contentView.findViewById(R.id.sideBar);
        sideBar.setTextView(tv_show);
        sideBar.setShowHeader(true);
        maskLayerView = contentView.findViewById(R.id.mask_layer_view);
        xSearch = (XClearEditText) contentView.findViewById(R.id.xSearch);
        btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        contentView.findViewById(R.id.common_header).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        pinnedHeaderListView.setOnRefreshListener(this);
        llSearch.setOnClickListener(this);
        llDepartment.setOnClickListener(this);
        maskLayerView.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        xSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String keyString = null;
                // A null or empty text becomes a null key, which changeList treats as "show
                // everyone".
                if (StringUtils.hasLength(s)) {
                    keyString = s.toString();
                }
                if (StringUtils.hasLength(keyString)) {
                    maskLayerView.setVisibility(View.GONE);
                } else {
                    maskLayerView.setVisibility(View.VISIBLE);
                }
                changeList(keyString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    AsyncTask<Void, Void, Object> localDataTask;

    // 本地数据初始化
    private void loadLocalData() {
        // Before starting, the old task is cancelled so that only the newest load fills the list;
        // a cancelled AsyncTask does not reach onPostExecute.
        pinnedHeaderListView.showLoading(null);
        if (localDataTask != null) {
            localDataTask.cancel(true);
        }

        localDataTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // With no company id the task yields null, and removeNotPhone then leaves
                // employees as they were.
                if (StringUtils.isEmpty(user.getCompanyId())) {
                    return null;
                }
                employeeDao = new EmployeeDaoImpl(getActivity());

                // 查询本地公司通讯录
                return employeeDao.queryEmployeeListByCompanyId(user
                        .getCompanyId());
            }

            protected void onPostExecute(Object result) {
                // Runs on the UI thread. It shows the employees field rather than datas, so a null
                // result redisplays the previous list while still ending both loading indicators.
                @SuppressWarnings("unchecked")
                List<Employee> datas = (List<Employee>) result;
                removeNotPhone(datas);
                showData(employees);
                pinnedHeaderListView.onRefreshComplete();
                pinnedHeaderListView.onLoadingComplete();
            };
        };
        localDataTask = NBSAsyncTaskInstrumentation.execute(localDataTask, new Void[0]);
    }

    /**
     * 除去电话和手机都为空的联系人，电话和手机都有的联系人拆分为两条
     */
    final void removeNotPhone(List<Employee> ems) {
        // A null list leaves employees untouched; a non-null one, even empty, replaces it
        // completely. The employee objects from the list are modified in place.
        if (ems != null) {
            employees.clear();
            for (int i = 0; i < ems.size(); i++) {
                Employee em = ems.get(i);
                String phone = em.getPhone();
                String mobile = em.getMobile();
                if (StringUtils.hasLength(phone)
                        && StringUtils.hasLength(mobile)) {
                    Employee newEmployee;
                    try {
                        // For example, phone "A" and mobile "B" give two rows: first a clone with
                        // phone "A" and no mobile, then the original with mobile "B" and no phone.
                        newEmployee = em.clone();
                        newEmployee.setMobile("");
                        employees.add(newEmployee);
                        em.setPhone("");
                        em.setMobile(mobile);
                        employees.add(em);
                    } catch (CloneNotSupportedException e) {
                        // If cloning fails, the employee is logged and left out entirely, not even
                        // added once.
                        logger.error("Error ocurred in removeNotPhone()" + Utils.getStackTrace(e));
                    }
                } else if (StringUtils.hasLength(phone) || StringUtils.hasLength(mobile)) {
                    // Employees with neither number reach no branch and are dropped.
                    employees.add(em);
                }
            }
        }
    }

    final void showData(List<Employee> employees) {
        // The first call builds the adapter and attaches it. Later calls, from reloads or
        // searches, only swap its items and refresh it.
        if (adapter == null) {
            adapter = new ContactsAdapter(getActivity(), employees, Common.Module.ADDRESSBOOK
                    .getValue(), false, false);
            pinnedHeaderListView.setAdapter(adapter);
            adapter.setIsShowPhoneNumber(true);
        } else {
            adapter.setItems(employees, Common.Module.ADDRESSBOOK.getValue());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.me_contacts1;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.custom_search_pop:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("module", Common.Module.ADDRESSBOOK.getValue());
                intent.putExtra("radio", false);

                if (getActivity() instanceof CallHistoryMainActivity) {
                    CallHistoryMainActivity crmMainActivity = (CallHistoryMainActivity) getActivity();
                    crmMainActivity.setSearchIndex(2);
                    searchDataSetHolder.clear();
                    // Hands the search screen the current selection and the full phone-split list.
                    // This happens only when the host is CallHistoryMainActivity, and it
                    // dereferences adapter, so local data must have loaded first.
                    searchDataSetHolder.setSelectedDataSet(adapter.getSelectedEmps());
                    searchDataSetHolder.setFilterDataSet(employees);
                }

                intent.putExtra("exceptme", false);
                intent.putExtra("search_type", 10003);
                intent.putExtra("isCompanyPhone", true);
                intent.putExtra("callingActivity", getActivity().getClass().getName());
                // Started for a result with request code 7002; the department screen below uses
                // 7001.
                startActivityForResult(intent, 7002);
                break;
            case R.id.ll_department:
                intent = new Intent(getActivity(), CallDepartmentActivity.class);
                startActivityForResult(intent, 7001);
                break;
            case R.id.mask_layer_view:
            case R.id.btn_cancel:
                // Clearing the box shows the mask again, so it is hidden after.
                xSearch.setText("");
                maskLayerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void changeList(String key) {
        // Before the first local load finishes there is no adapter, and typing has no effect.
        if (adapter != null) {
            List<Employee> emps = new ArrayList<Employee>();
            List<Employee> searchEmps = new ArrayList<Employee>();
            emps.clear();
            searchEmps.clear();
            // Matching is a case-insensitive substring test on the display name. For example, key
            // "an" matches both "Anna" and "Joanne". Employees without a display name never match.
            if (StringUtils.hasLength(key)) {
                for (Employee emp : employees) {
                    String displayName = emp.getDisplayName();
                    if (StringUtils.hasLength(displayName)) {
                        String lowerCaseDisplayName = displayName
                                .toLowerCase();
                        boolean contains = lowerCaseDisplayName
                                .contains(key.toLowerCase());
                        if (contains == true) {
                            emps.add(emp);
                        }
                    }
                }
                searchEmps.addAll(emps);
            } else {
                // With an empty key the full list is shown again, copied into a new list so that
                // the adapter does not hold the employees field itself.
                searchEmps.addAll(employees);
            }
            showData(searchEmps);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Converts the list position to an adapter index by removing every header row. With the
        // spacer and the contacts header present, a tap at position 5 reads item 3.
        position = position - pinnedHeaderListView.getRefreshableView().getHeaderViewsCount();
        Employee emp = adapter.getItem(position);
        if (emp != null && emp.getId() != null) {
            // CallUtil picks the number. After removeNotPhone each row carries only one of phone
            // or mobile, so the row tapped decides which number is dialled.
            String phone = CallUtil.getEmpPhone(emp);
            // 如果未填写固话或手机,则不打电话给空号码
            if (StringUtils.hasLength(phone)) {
                PhoneUtils.callHbyPhone(getActivity(), phone);
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (adapter != null) {
            // The arrow entry scrolls to the very top, headers included.
            if ("↑".equals(s)) {
                pinnedHeaderListView.getRefreshableView().setSelection(0);
            } else {
                // Only the first character of the touched label is used; -1 means no section
                // starts with it, and the list is left where it was.
                int position = adapter.getPositionForSection(s
                        .charAt(0));
                if (position != -1) {
                    // Header rows are added back. For example, section position 0 with two headers
                    // selects list row 2.
                    pinnedHeaderListView.getRefreshableView().setSelection(pinnedHeaderListView.getRefreshableView()
                            .getHeaderViewsCount() + position);
                }
            }
        }
    }

    private void setSideBarStatus(boolean isFocus) {
        if (sideBar != null) {
            // The side bar is shown when isFocus is false and made invisible, not gone, when it is
            // true, so its space in the layout is kept.
            if (!isFocus) {
                sideBar.setVisibility(View.VISIBLE);
            } else {
                sideBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public String getTitle() {
        return MainApplication.getInstance().getContext().getString(R.string.call_company_title);
    }

    /**
     * Stored only for getIconId; it stays 0 until setIconId is called.
     */
    private int iconId;

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    AsyncTask<Void, Void, List<Department>> remoteDataTask;

    private void loadRemoteData() {
        // A pull that arrives while a sync is still running cancels that sync and starts over.
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }
        remoteDataTask = new AsyncTask<Void, Void, List<Department>>() {

            @SuppressWarnings("unchecked")
            @Override
            protected List<Department> doInBackground(Void... params) {
                // The address is built from the user's company id, for example REST_URI +
                // "/42/employees" for company 42.
                String url = Common.REST_URI + "/" + user.getCompanyId()
                        + "/employees";
                String resultStr = null;
                if (StringUtils.hasLength(url)) {
                    RequestResult<String> result = httpCommonUtils
                            .doHttpGet(url);
                    if (result != null && result.isSuccess()) {
                        resultStr = result.getResult();
                    }
                }

                // A failed request or an empty body yields null. onPostExecute still ends the
                // pull-down and reloads from the DAO.
                if (StringUtils.isEmpty(resultStr)) {
                    return null;
                }

                Result<List<Department>> result = jsonParser.fromJson(
                        resultStr, new RemoteDepartmentTypeToken().getType());
                List<Department> departments = result.getResultObject();

                List<Department> temp = departments;
                try {
                    temp = (List<Department>) listClone(departments);
                } catch (IOException e1) {
                    logger.error("Error to locaDate put:" + Utils.getStackTrace(e1));
                } catch (ClassNotFoundException e1) {
                    logger.error("Error to locaDate put:" + Utils.getStackTrace(e1));
                }
                // The freshly parsed departments are passed here, not temp, and the same list is
                // returned.
                employeeService.synEmployees(departments);
                return departments;
            }

            protected void onPostExecute(List<Department> result) {
                // Ends the pull-down and shows the address book as synced.
                pinnedHeaderListView.onRefreshComplete();
                // The list is rebuilt from the local store, not from the result, so a failed sync
                // still redisplays what is stored locally.
                loadLocalData();
            };
        };
        remoteDataTask = NBSAsyncTaskInstrumentation.execute(remoteDataTask, new Void[0]);
    }

    /**
     * Deep-copies a list by writing it to a byte array with Java serialization and reading it
     * back. Every element must be Serializable, otherwise an IOException is thrown.
     */
    public Object listClone(List src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                byteOut.toByteArray()));
        return in.readObject();
    }

    private ResizeLinearLayout.OnLinearLayoutResizeListener resizeListener = new ResizeLinearLayout.OnLinearLayoutResizeListener() {

        @Override
        public void onResize(boolean up, int changedValue) {
            // The "up" flag from the resize event decides visibility: true hides the side bar and
            // false shows it.
            setSideBarStatus(up);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both background tasks are cancelled so that neither touches the destroyed list view.
        // Only the local task reference is cleared.
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }
        if (localDataTask != null) {
            localDataTask.cancel(true);
            localDataTask = null;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData();
    }

    private int fragmentPosition;

    private ScrollTabHolder mHolder;

    @Override
    public void adjustScroll(int scrollHeight) {
        // Only a height of 0 is acted on, by jumping to the first row; other heights are ignored.
        // The jump is posted with a 10 ms delay instead of being made at once.
        if (scrollHeight == 0) {

            pinnedHeaderListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pinnedHeaderListView.getRefreshableView().setSelection(0);
                }
            }, 10);

        }
    }

    @Override
    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mHolder = scrollTabHolder;
    }

    @Override
    public void setListHeader() {
        // Without a holder no spacer is added, and the contacts header becomes the first header
        // row.
        if (mHolder != null) {
            View v = new LinearLayout(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mHolder.getHeaderHeight());
            v.setLayoutParams(params);
            pinnedHeaderListView.getRefreshableView().addHeaderView(v);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return pinnedHeaderListView.getRefreshableView().getFirstVisiblePosition();
    }
}
