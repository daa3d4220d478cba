/*
 * Drives a pull-to-refresh list of work reports fetched page by page from the server. Each fetch
 * goes through loadData, which cancels any request still running and builds its parameters from
 * the shared filter state (report category, time range, statistics types and users, and
 * FilterActivity picks). A refresh replaces the list with page one, while a pull-up appends the
 * next page after the stored currentPage. Menu picks, filter results, returns from other screens,
 * a local broadcast and a change of module user all reset the filters they touch, clear the list,
 * then reload from page one.
 */
package com.elvania.crm.activity.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.adapter.workreport.WorkReportTipsAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.data.model.workreport.WorkReportTipsInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.Count.FilterSuerListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.guide.AttendanceListGuideView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Also serves as the listener for pull gestures, the search and filter buttons, the bottom bar's
 * user switch, the title popup's dismissal and the filter screen's confirm callback.
 */
public class WorkReportTipsFragment extends CommonFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, XCommonBottom.OnModuleUserListener, PopupWindow.OnDismissListener,
        FilterSuerListener {

    private static final String TAG = WorkReportTipsFragment.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide
     * whether to reload.
     */
    public final static int CREATE_REPORT = 0;
    public final static int REPORT_DETAIL = 1;
    public final static int REPORT_SEARCH = 2;

    /**
     * Compared with WorkReportTipsActivity.currentPageTag to choose the title; the tag itself is
     * also sent as the pageTag parameter.
     */
    public final static String CURRENT_PAGE_FROM_STATISTIC = "2";
    public final static String CURRENT_PAGE_FROM_TIPS = "1";

    private PullToRefreshListView mList;
    private ViewGroup rootView;

    private XCommonBottom listBottom;

    private WorkReportTipsAdapter adapter;
    /**
     * The one list shown by the adapter: refreshes refill it in place, and clearData empties it.
     */
    List<WorkReportTipsInfo> mData = new ArrayList<WorkReportTipsInfo>();

    /**
     * Handed to each new adapter; it tracks curUser, so it is true only when the module user is
     * the logged-in user.
     */
    private boolean isMyReport;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both stay null until setCountFilter runs; while the start is null, no reportTime parameter
     * is sent.
     */
    public String filter_end_time;
    public String filter_start_time;

    private NormalListPopupWindow CenterPopupWindow;
    List<PopModel> popModelList;

    /**
     * Starts at -1 but is set to 0 in onActivityCreated, so a created report triggers a reload.
     */
    private int REPORT_RANGE = -1;
    private int REPORT_TYPE = -1;

    private View workReportSearch;

    private View filterBtn;

    private Long employeeId;
    private boolean curUser = false;
    private List<FilterItemValue> filterByTime;
    private List<FilterItemValue> filterByType;
    private List<FilterItem> filterItemList = new ArrayList<>();

    // 对方发出的数据， 0 表示“我发的”，1 表示“对方发的” 2 表示“抄送给我的”
    private String queryFrom;
    /**
     * "0" is sent for the draft menu entry and "1" for the three sent or copied entries; null
     * leaves it out of the request.
     */
    private String isdraft;
    /**
     * The page number last reported by the server; a pull-up asks for the page after it.
     */
    private int currentPage;
    // The statistics filter's business types and users, comma-separated; empty for all.
    private String countItemTypes;
    private String countEmployeeIds;

    public XCommonBottom getListBottom() {
        return listBottom;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_work_report_tips_layout;
    }

    @Override
    public void onClick(View v) {
        // Search hands the current range, type, time window and user to WorkReportSearchActivity;
        // the filter button opens FilterActivity with the current FilterItem list.
        switch (v.getId()) {
            case R.id.report_ll_search:
                MobclickAgent.onEvent(getActivity(), "aq_search");
                Intent intent = new Intent(getActivity(), WorkReportSearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("reportRange", REPORT_RANGE);
                intent.putExtra("reportType", REPORT_TYPE);
                intent.putExtra("reportStartTime", filter_start_time);
                intent.putExtra("reportEndTime", filter_end_time);
                intent.putExtra("curUser", curUser);
                // A userId is passed only when viewing another employee; for the logged-in user
                // the curUser flag is enough.
                if (!curUser) {
                    intent.putExtra("userId", employeeId);
                }
                startActivityForResult(intent, REPORT_SEARCH);
                break;
            case R.id.search_filter_layout:
                Intent filterIntent = new Intent(getActivity(), FilterActivity.class);
                filterIntent.putExtra("flag", false);
                if (filterItemList != null) {
                    // Passes the same FilterItem objects back in, so the filter screen opens with
                    // the previously checked values.
                    filterIntent.putExtra("data", (ArrayList<FilterItem>) filterItemList);
                }
                // 需要修改 moduleName:模块名称
                filterIntent.putExtra("module", Common.Module.WORK_REPORT.getName());
                // 10002 is matched in onActivityResult, which hands the returned items to
                // sureOnclick.
                startActivityForResult(filterIntent, 10002);
                break;
        }
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        mList = (PullToRefreshListView) contentView.findViewById(R.id.report_list);
        mList.getRefreshableView().setCacheColorHint(0);
        // With the Universal Image Loader arguments (false, true), image loading pauses only while
        // the list is flung, not during a normal scroll.
        mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        mList.setSelected(true);

        workReportSearch = contentView.findViewById(R.id.report_ll_search);
        workReportSearch.setOnClickListener(this);
        filterBtn = contentView.findViewById(R.id.search_filter_layout);
        filterBtn.setOnClickListener(this);
        rootView = (ViewGroup) contentView.findViewById(R.id.report_list_root_view);

        listBottom = (XCommonBottom) contentView.findViewById(R.id.report_list_bottom_bar);
        // The bottom bar is hidden here and nothing in this class shows it again; onDestroy still
        // tears it down.
        listBottom.setVisibility(View.GONE);
    }

    protected void setListener() {
        super.setListener();
        mList.setOnRefreshListener(this);

        // The empty view's error state retries by reloading page one.
        mList.setDefaultEmptyView();
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true);
            }

        });

        mList.setFocusable(true);
        mList.setFocusableInTouchMode(true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.common_add);
        setPageTitle();
        REPORT_RANGE = 0;
        // employeeId is not sent with the list request; it only sets curUser and goes to the
        // search screen.
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.WORK_REPORT);
        curUser = employeeId.equals(DataUtils.getUserId());
        isMyReport = curUser;
        // Title and user must be set before this first load, because the adapter it builds reads
        // isMyReport.
        loadData(true);
        AttendanceListGuideView attendanceListGuideView = new AttendanceListGuideView(getActivity());
        attendanceListGuideView.showView(getActivity(), 2);
    }

    /**
     * @Description: 根据页面类型进行描述处理
     */
    private void setPageTitle() {
        // Any other tag is the user's own report list (WorkReportMainActivity).
        if (CURRENT_PAGE_FROM_TIPS.equals(WorkReportTipsActivity.currentPageTag)) {
            getTopbarTitle().setText(getResources().getString(R.string.work_report_tips_title));
        } else if (CURRENT_PAGE_FROM_STATISTIC.equals(WorkReportTipsActivity.currentPageTag)) {
            getTopbarTitle().setText(getResources().getString(R.string.work_report_tips_statistic));
        } else {
            getTopbarTitle().setText(R.string.work_report);
        }
    }

    @Override
    protected void onBtnCenterClick() {
        super.onBtnCenterClick();
        ((ImageView) getBtnCenter()).setImageResource(R.mipmap.customer_filter_up_new);

        // The title popup is rebuilt on each click, but the list of entries comes from the cached
        // popModelList.
        CenterPopupWindow = PopupWindowFactory.createCenterListPopupWindow(getActivity(), getCommonBar(),
                loadCenterPopWindowData(), getTopbarTitle().getText().toString());

        CenterPopupWindow.setOnDismissListener(WorkReportTipsFragment.this);
        CenterPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // queryFrom and isdraft are cleared before the switch, so "full report" (position
                // 0) sends neither parameter.
                PopModel model = popModelList.get(position);
                getTopbarTitle().setText(model.getTitleRes());
                queryFrom = null;
                isdraft = null;
                String eventId = "";
                switch (position) {
                    case 0:
                        eventId = "aq_Full_report";

                        break;
                    case 1:
                        eventId = "aq_draft";
                        isdraft = "0";
                        break;
                    case 2:
                        eventId = "aq_I_submitted";
                        queryFrom = "0";
                        isdraft = "1";
                        break;
                    case 3:
                        eventId = "aq_Submitted_to_me";
                        queryFrom = "1";
                        isdraft = "1";
                        break;
                    case 4:
                        eventId = "aq_I_sent_a_copy_of_the";
                        queryFrom = "2";
                        isdraft = "1";
                        break;
                }

                if (StringUtils.hasLength(eventId)) {
                    MobclickAgent.onEvent(getActivity(), eventId);
                }

                // The list is emptied first so old rows do not show while page one of the new
                // category loads.
                clearData();
                loadData(true);
                CenterPopupWindow.dismiss();
            }
        });

    }

    @Override
    protected void onTvLeftClick() {
        getActivity().finish();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();

        Intent intent = new Intent();
        intent.setClass(getActivity(), WorkReportCreateActivity.class);
        intent.putExtra("reportType", 0);
        startActivityForResult(intent, CREATE_REPORT);
    }

    private List<PopModel> loadCenterPopWindowData() {

        // Built once; later calls return the same list, so click positions always match this
        // order.
        if (popModelList == null) {
            popModelList = new ArrayList<PopModel>();

            // 获取资源
            String[] popWindowTitles = getResources().getStringArray(R.array.work_report_popmenu_list);

            for (int i = 0; i < popWindowTitles.length; i++) {

                // 获取模块名称和模块标题
                popModelList.add(new PopModel(String.valueOf(i - 2), popWindowTitles[i]));
            }
            return popModelList;
        } else {
            return popModelList;
        }

    }

    /**
     * A new adapter is created on each refresh, bound to the shared mData list and the current
     * isMyReport.
     */
    public void showData(List<WorkReportTipsInfo> mData) {
        adapter = new WorkReportTipsAdapter(this, mData, isMyReport);
        mList.setAdapter(adapter);
    }

    private RequestResult<PageList<WorkReportTipsInfo>> remoteDataRequestResult;

    /**
     * @Description: 加载工作周报数据
     * @Params: @param isRefresh
     * @Return:
     */
    public void loadData(final boolean isRefresh) {
        // Cancels any request still in flight so a slower earlier response cannot overwrite the
        // newer list.
        if (remoteDataRequestResult != null) {
            remoteDataRequestResult.cancle();
            remoteDataRequestResult = null;
        }
        mList.showLoading(null);
        remoteDataRequestResult = HttpRequestProxy.getInstance()
                .request(new TypeToken<Result<PageList<WorkReportTipsInfo>>>() {
                }.getType(), R.string.action_work_report_work_report_tips, getLoadDataParams(isRefresh),
                        new SubRequestCallback<PageList<WorkReportTipsInfo>>() {

                            @Override
                            public void success(PageList<WorkReportTipsInfo> result) {
                                // When the result is null, neither the list nor currentPage
                                // changes, but the refresh indicator still stops.
                                if (result != null) {
                                    if (isRefresh) {
                                        doRefreshResult(result);
                                    } else {
                                        doMoreResult(result);

                                    }
                                    currentPage = result.getCurrentPage();
                                }
                                mList.onRefreshComplete(true);
                                // Re-enables pulling at both ends, so paging works after the first
                                // successful load.
                                mList.setMode(PullToRefreshBase.Mode.BOTH);
                                mList.showEmpty(null);
                            }

                            @Override
                            public void responseError(int resultCode, String errorMessage) {
                                // This server code also starts FunctionUpgradeTask with the
                                // server's message before the error view is shown.
                                if (resultCode == 999666) {
                                    new FunctionUpgradeTask(getActivity(), errorMessage).execute();
                                }
                                mList.onRefreshComplete();
                                mList.showError(null);
                                // Also closes any dialog opened by Utils, on both failure paths.
                                Utils.dismissDialog();

                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                mList.onRefreshComplete();
                                mList.showError(null);
                                Utils.dismissDialog();
                            }
                        }, true);
    }

    /**
     * Does nothing before the first response, since the adapter is only made in showData.
     */
    private void clearData() {
        if (adapter != null) {
            mData.clear();
            adapter.setItems(mData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @Description: 获取请求参数
     * @Params: @param isRefresh
     * @Return:
     */
    private Map<String, String> getLoadDataParams(final boolean isRefresh) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        // Pages hold 20 items; with currentPage 3 and rows on screen, a pull-up asks for page 4.
        paramsMap.put("limit", String.valueOf(20));
        if (!isRefresh && mData.size() > 0) {
            // 获取下一页数据时，页码变量+1
            paramsMap.put("currentPage", String.valueOf(currentPage + 1));
        } else {
            // A refresh, or a pull-up while the list is empty, restarts from page 1.
            paramsMap.put("currentPage", String.valueOf(1));
        }
        paramsMap.put("pageTag", WorkReportTipsActivity.currentPageTag);
        if (queryFrom != null) {
            paramsMap.put("queryFrom", queryFrom);
        }
        if (isdraft != null) {
            paramsMap.put("isdraft", isdraft);
        }
        // Sent as "start,end" in yyyy-MM-dd form; a single-day range repeats the same day on both
        // sides.
        if (filter_start_time != null) {
            paramsMap.put("reportTime", filter_start_time + "," + filter_end_time);
        }
        if (StringUtils.hasLength(countItemTypes)) {
            paramsMap.put("itemTypes", countItemTypes);
        }
        if (StringUtils.hasLength(countEmployeeIds)) {
            paramsMap.put("employeeIds", countEmployeeIds);
        }
        // Each checked value is sent under its item's field; the map holds one value per key, so a
        // later checked value of the same field replaces an earlier one.
        for (FilterItem item : filterItemList) {
            for (FilterItemValue value : item.getItems()) {
                if (value.isChecked()) {
                    paramsMap.put(item.getField(), value.getValue());
                }
            }
        }
        return paramsMap;
    }

    /**
     * Refills mData in place, then builds a new adapter over it.
     */
    private void doRefreshResult(PageList<WorkReportTipsInfo> result) {
        List<WorkReportTipsInfo> items = result.getItems();
        mData.clear();
        mData.addAll(items);
        showData(mData);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens never cause a reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CREATE_REPORT:
                    // REPORT_RANGE is 0 after onActivityCreated, so a newly created report reloads
                    // page one.
                    if (REPORT_RANGE == 0) {
                        clearData();
                        loadData(true);
                    }
                    break;
                case REPORT_DETAIL:
                    // Detail and search screens trigger a reload only when they return the flag
                    // for an approval or a deletion.
                    if (data != null && data.getBooleanExtra("checkSuccessfully", false)) {
                        clearData();
                        loadData(true);
                    }
                    break;
                case REPORT_SEARCH:
                    if (data != null && data.getBooleanExtra("delete", false)) {
                        clearData();
                        loadData(true);
                    }
                    break;
                case 10002:

                    if (data != null) {
                        ArrayList<FilterItem> filterItem = (ArrayList<FilterItem>) data
                                .getSerializableExtra("data");
                        if (filterItem != null) {
                            // 筛选回调
                            sureOnclick(filterItem);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Appends through the adapter's own item list; an empty page only shows the "no more data"
     * toast, and currentPage is still updated by the caller.
     */
    private void doMoreResult(PageList<WorkReportTipsInfo> result) {
        List<WorkReportTipsInfo> items = new ArrayList<WorkReportTipsInfo>();
        List<WorkReportTipsInfo> newDynamics = new ArrayList<WorkReportTipsInfo>();
        items = result.getItems();
        if (items != null && items.size() > 0) {
            for (WorkReportTipsInfo dynamic : items) {
                newDynamics.add(dynamic);
            }
        }
        if (newDynamics != null && newDynamics.size() > 0) {
            adapter.getItems().addAll(newDynamics);
            adapter.notifyDataSetChanged();
        } else {
            Utils.showToast(R.string.common_no_more_data);
        }

    }

    @Override
    public void onModuleUser(Long employeeId, String employeeName, boolean isChange) {
        this.employeeId = employeeId;
        curUser = employeeId.equals(DataUtils.getUserId());
        isMyReport = curUser;
        clearData();
        loadData(true);
    }

    @Override
    public void onDestroy() {
        if (listBottom != null) {
            listBottom.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Restores full window opacity, then flips the title arrow back to its down state.
        setBackGround(1f);
        ((ImageView) getBtnCenter()).setImageResource(R.mipmap.customer_filter_down_new);

    }

    private void setBackGround(float bg) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bg;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    protected List<String> getActionsLocal() {
        // The base class registers these local actions; an update broadcast clears and reloads the
        // list.
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.workreport.info.update");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle extras) {
        if ("com.action.workreport.info.update".equals(action)) {
            clearData();
            loadData(true);
        }
    }

    @Override
    public void sureOnclick(List dateList) {

        // A null list leaves the current filters as they were; otherwise the returned items
        // replace them and page one is reloaded.
        if (dateList != null) {

            filterItemList = dateList;

            clearData();
            loadData(true);
        }
    }

    /**
     * The statistics filter's picks: the time (today when none is picked, as the filter screen
     * shows), the business types (all when 全部 is among them) and the users; each load sends them.
     */
    public void setCountFilter(SortItem time, List<ProfessionInfo> professions, List<ManageUser> users) {
        // A null time is treated as id 0, which maps to today.
        int id = time == null ? 0 : time.getId().intValue();
        if (id == 1) {
            // Id 1 is yesterday: the current time minus 86,400,000 ms, used as both start and end.
            filter_start_time = filter_end_time = format.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        } else if (id == 6) {
            // Id 6 is a custom range taken from the SortItem's start and end millisecond values.
            filter_start_time = format.format(new Date(time.getStartDate()));
            filter_end_time = format.format(new Date(time.getEndDate()));
        } else {
            // SortItem ids 0 today, 2 this week, 3 last week, 4 this month, 5 last month
            initReportTime(new int[]{0, 0, 2, 1, 3, 4}[id]);
        }
        StringBuilder types = new StringBuilder();
        for (ProfessionInfo info : professions == null ? new ArrayList<ProfessionInfo>() : professions) {
            // A negative type stands for all; the builder is emptied so no itemTypes parameter is
            // sent.
            if (info.getType() < 0) {
                types.setLength(0);
                break;
            }
            // Types 2 and 5 become "2,5"; a comma is added only before items after the first.
            types.append(types.length() == 0 ? "" : ",").append(info.getType());
        }
        countItemTypes = types.toString();
        StringBuilder ids = new StringBuilder();
        for (ManageUser user : users == null ? new ArrayList<ManageUser>() : users) {
            // User ids are joined the same way; an empty or null list sends no employeeIds.
            ids.append(ids.length() == 0 ? "" : ",").append(user.getId());
        }
        countEmployeeIds = ids.toString();
        clearData();
        loadData(true);
    }

    /**
     * Case 0 uses today's date from format; the other cases take yyyy-MM-dd strings from
     * DateUtils, with offset 0 for the current week or month and -1 for the previous one.
     */
    private void initReportTime(int type) {
        Date date = new Date();
        switch (type) {
            case 0:
                filter_start_time = filter_end_time = format.format(date);
                break;
            case 1:
                filter_start_time = DateUtils.getMondayOfWeek(-1);
                filter_end_time = DateUtils.getSundayOfWeek(-1);
                break;
            case 2:
                filter_start_time = DateUtils.getMondayOfWeek(0);
                filter_end_time = DateUtils.getSundayOfWeek(0);
                break;
            case 3:
                filter_start_time = DateUtils.getFirstDayOfMonth(0);
                filter_end_time = DateUtils.getLastDayOfMonth(0);
                break;
            case 4:
                filter_start_time = DateUtils.getFirstDayOfMonth(-1);
                filter_end_time = DateUtils.getLastDayOfMonth(-1);
                break;
        }
    }

}
