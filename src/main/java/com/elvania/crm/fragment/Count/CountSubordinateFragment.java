/*
 * Lets the user pick one or more managed users as a count filter. When the activity is created, an
 * expandable list gets a multiple-choice adapter, and the users managed by the current user are
 * requested for the customer module. A successful response gets the current user added in front,
 * is kept in manageUsers, and is grouped into departments that are shown with every group
 * expanded. The search button hands manageUsers and selDataList to a search screen, whose result
 * replaces the selection. Confirming sends the adapter's selected users to the
 * ChangeFilterFragmentLister with code 1001, so that listener must be set before the confirm
 * button is pressed.
 */
package com.elvania.crm.fragment.Count;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.adapter.CommonBottomAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CountSubordinateFragment extends CommonFragment implements View.OnClickListener {

    private PullToRefreshExpandableListView listView;
    private CommonBottomAdapter adapter;
    private ChangeFilterFragmentLister changeFilterFragmentLister;

    /**
     * Current selection of users, null until setSelData or a search result sets it. It is pushed
     * into the adapter on each successful load and after each search, and it is sent to the search
     * screen.
     */
    private ArrayList<ManageUser> selDataList;

    private BasicEmptyView emptyView;

    private View search;

    /**
     * Handle of the request in flight, kept so that a new load can cancel the previous one.
     */
    private RequestResult<List<ManageUser>> manageRequestResult;

    private TextView mCancelTv;

    private TextView mSureTv;

    /**
     * Every loaded user, with the current user at index 0. It is cleared and refilled on each
     * successful load and passed as the search screen's source data.
     */
    private ArrayList<ManageUser> manageUsers = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // The adapter starts with no items; getModuleUser fills it through setItems once the
        // request succeeds.
        adapter = new CommonBottomAdapter(getActivity(), null);
        adapter.setMultipleChoice(true);
        listView.getRefreshableView().setAdapter(adapter);
        mCancelTv.setText(getString(R.string.cancel));

        getModuleUser(Common.ModuleName.CUSTOMER.getValue());
    }



    @Override
    protected int getLayoutResID() {
        return R.layout.count_subordinate_type_fragment;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        listView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.count_active_type_frag_listview);
        listView.getRefreshableView().setGroupIndicator(null);
        search = contentView.findViewById(R.id.count_active_search);
        search.setVisibility(View.VISIBLE);
        mCancelTv = (TextView) contentView.findViewById(R.id.count_filter_reset);
        mCancelTv.setVisibility(View.GONE);
        mSureTv = (TextView) contentView.findViewById(R.id.count_filter_sure);
        emptyView = (BasicEmptyView) contentView.findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mSureTv.setOnClickListener(this);
        search.setOnClickListener(this);
        // Tapping the empty view, for example in its error state, repeats the same customer-module
        // load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                getModuleUser(Common.ModuleName.CUSTOMER.getValue());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Cancels any earlier request first, so that a late response from it cannot overwrite this
     * load. The loading state stays until success switches to content or an error callback shows
     * the error state.
     */
    protected void getModuleUser(final String moduleName) {
        Long userId = DataUtils.getUserId();

        if (manageRequestResult != null) {
            manageRequestResult.cancle();
            manageRequestResult = null;
        }

        emptyView.showLoading();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", String.valueOf(userId));
        paramsMap.put("module", moduleName);

        // The anonymous TypeToken subclass keeps the generic Result<List<ManageUser>> type at
        // runtime, so the response can be parsed into that shape.
        manageRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<ManageUser>>>() {
        }.getType(), R.string.action_crmRight_getManageredUsers, paramsMap, new SubRequestCallback<List<ManageUser>>() {
            @Override
            public void success(List<ManageUser> result) {
                // A null result is treated as an empty list, so the current user can still be
                // added and shown alone.
                if (result == null) {
                    result = new ArrayList<>();
                }
                try {
                    EmployeeDaoImpl dao = new EmployeeDaoImpl(getActivity());
                    // The current user is read from the local database by id; on SQLException the
                    // list stays as it was, but the finally block still shows content.
                    Employee employee = dao.getEmployee(DataUtils.getUserId());
                    // The current user is always listed first
                    ManageUser manageUser = new ManageUser();
                    manageUser.setId(employee.getId());
                    manageUser.setDepName(employee.getDeptName());
                    manageUser.setDisplayName(employee.getDisplayName());
                    manageUser.setDeptId(employee.getDeptId());
                    // Example: if the server returns [A, B], the list becomes [current user, A,
                    // B].
                    result.add(0, manageUser);
                    manageUsers.clear();
                    manageUsers.addAll(result);
                    // Grouping into departments is done by XCommonBottom; a null return leaves the
                    // adapter's items and selection unchanged.
                    List<Department> departments = XCommonBottom.getDeptmentList(result, null, moduleName);
                    if (departments != null) {
                        // The previously chosen users are applied together with the new items, so
                        // they show as selected after a reload.
                        adapter.setSelectedManageUsers(selDataList);
                        adapter.setItems(departments);
                        // Every group is expanded, so all users are visible without tapping
                        // headers.
                        for (int i = 0; i < departments.size(); i++) {
                            listView.getRefreshableView().expandGroup(i);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    emptyView.showContent();
                }

            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                emptyView.showError();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                emptyView.showError();
            }
        }, true);

    }

    public void setChangeFilterFragmentLister(ChangeFilterFragmentLister changeFilterFragmentLister) {
        this.changeFilterFragmentLister = changeFilterFragmentLister;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        case R.id.count_active_search:
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("search_type", SearchActivity.SEARCH_MANAGE_USER);
            // manageUsers and selDataList are ArrayLists, which are Serializable, so they can
            // travel as intent extras.
            intent.putExtra("search_old_data", manageUsers);
            intent.putExtra("sel_data", selDataList);
            intent.putExtra("flag", true);
            // Request code 7003 is matched in onActivityResult to pick up the search screen's
            // selection.
            startActivityForResult(intent, 7003);
            break;
        case R.id.count_filter_reset:
            changeFilterFragmentLister.cancel();
            break;
        case R.id.count_filter_sure:
            List<ManageUser> selectData = adapter.getSelectedManageUsers();
            // A null or empty selection blocks confirming with a toast; the trace exit is called
            // before the early return so that enter and exit stay paired.
            if (selectData == null || (selectData != null && selectData.size() == 0)) {
                showToast(getString(R.string.count_tip_sel_user));
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            Bundle bundle = new Bundle();
            // Bundle.putSerializable needs a Serializable, so the selection is cast to ArrayList.
            bundle.putSerializable("data_list", (ArrayList<ManageUser>) selectData);
            changeFilterFragmentLister.sure(1001, bundle);
            break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed search leaves the current selection untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 7003:
            if (data != null) {
                // The search result replaces the whole selection, and notifyDataSetChanged redraws
                // the rows with the new checks.
                selDataList = (ArrayList<ManageUser>) data.getSerializableExtra("data");
                adapter.setSelectedManageUsers(selDataList);
                adapter.setMultipleChoice(true);
                adapter.notifyDataSetChanged();
            }

            break;
        default:
            break;
        }
    }

    /**
     * The adapter only receives this value on the next successful load or search result.
     */
    public void setSelData(ArrayList<ManageUser> selDataList) {
        this.selDataList = selDataList;
    }

}
