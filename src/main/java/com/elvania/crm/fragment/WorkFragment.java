/*
 * Builds the work tab: shortcut entries for schedule, reports, email, tasks, approvals,
 * attendance, calls, market and a commerce app, each starting its own activity when tapped. Email
 * and approval entries are hidden unless the current user holds the matching privilege. The top
 * bar's add button opens a popup of create actions built by loadPopData. On activity creation a
 * CheckHandler reads authorized apps from the local database, falls back to a server request when
 * none are stored, and posts the first app back to reveal the commerce entry and keep it for that
 * entry's click.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.AuthzAppActivity;
import com.elvania.crm.activity.approval.ApprovalActivity;
import com.elvania.crm.activity.approval.ApprovalFormTypeActivity;
import com.elvania.crm.activity.attendance.AttendanceCheckingInActivity;
import com.elvania.crm.activity.calendar.CalendarReActivity;
import com.elvania.crm.activity.call.CallHistoryMainActivity;
import com.elvania.crm.activity.mail.MailListActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.activity.task.TaskListActivity;
import com.elvania.crm.activity.workreport.WorkReportCreateActivity;
import com.elvania.crm.activity.workreport.WorkReportMainActivity;
import com.elvania.crm.activity.workreport.WorkReportTipsActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.mvp.market.view.activity.MarketActiveListActivity;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.AuthzAppDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit.RetrofitError;

public class WorkFragment extends CommonFragment implements View.OnClickListener {
    /** 审批 */
    public static final int TYPE_APPROVAL = 0;
    /** 任务 */
    public static final int TYPE_TASK = 1;
    /** 打卡 */
    public static final int TYPE_SIGNIN = 2;

    /**
     * The four TYPE_ codes tag the PopModel entries and select the target activity in the popup's
     * click switch; they also match the index of each title in the popup string array.
     */
    public static final int TYPE_WORKREPORT = 3;

    /**
     * Replaced with a fresh window on every add-button click, so it always refers to the most
     * recently shown popup.
     */
    private NormalListPopupWindow popupWindow;
    private LinearLayout workCommerce;
    /**
     * Set only when the handler receives message 1 with a non-null app, at the same moment the
     * commerce entry is made visible; it is passed as an extra when that entry is tapped.
     */
    private AuthzApp authzApp;

    /**
     * The pending server request, kept so that a new request can cancel the earlier one before
     * replacing it.
     */
    private RequestResult<List<AuthzApp>> authzAppResult;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTopbarTitle().setText(R.string.work);
        setTvRightNextDraw(R.mipmap.common_add);
        // The check shows a progress dialog here; every message handled by CheckHandler dismisses
        // it again.
        new CheckHandler().checkAuthzApps();
    }

    /**
     * load pop data
     */
    private List<PopModel> loadPopData() {
        // Entries are added in type order, and the approval entry is skipped without the
        // privilege, so positions shift: without it the list is task, sign-in, report. The click
        // listener reads the type from the item's tag, not its position, so the shift does not
        // change which activity opens.
        List<PopModel> popList = new ArrayList<PopModel>();
        // Titles are taken by fixed index 0 to 3, so the array must hold at least four strings
        // even when the approval entry is left out.
        String[] popTitle = getActivity().getResources().getStringArray(R.array.work_popmenu_list);
        //审批应用中新建申请的权限。
        if (DataUtils.isPrivileged("Approve", "query",
                MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.APPROVAL))) {
            popList.add(new PopModel(TYPE_APPROVAL, popTitle[0], R.mipmap.approve_white));
        }
        popList.add(new PopModel(TYPE_TASK, popTitle[1], R.mipmap.task_create_white));
        popList.add(new PopModel(TYPE_SIGNIN, popTitle[2], R.mipmap.attendance_white));
        popList.add(new PopModel(TYPE_WORKREPORT, popTitle[3], R.mipmap.workreport_create_white));
        return popList;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        // The schedule and task entries are forced visible; the email and approval entries below
        // are shown or hidden by privilege, and each gets a click listener only when shown.
        contentView.findViewById(R.id.work_schedule).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.work_schedule).setOnClickListener(this);
        contentView.findViewById(R.id.work_report).setOnClickListener(this);
        contentView.findViewById(R.id.work_report_tips_pre_layout).setOnClickListener(this);
        contentView.findViewById(R.id.work_report_statistic_layout).setOnClickListener(this);

        /*
         * 邮件
         */
        boolean canEmail =
                DataUtils.isPrivileged("Email", "manager",
                        MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.MAIL));
        // Email needs the "manager" right for the mail module's user id; onClick checks the
        // privilege again before opening the mail list.
        if (canEmail) {
            contentView.findViewById(R.id.work_email).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.work_email).setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.work_email).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.work_task).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.work_task).setOnClickListener(this);

        boolean canApprove =
                DataUtils.isPrivileged("Approve", "query",
                        MainApplication.getInstance().getPreferces().getModelUserId(Common.ModuleName.APPROVAL));
        // Approval needs the same "query" right that controls the approval entry in the add popup.
        if (canApprove) {
            contentView.findViewById(R.id.work_approve).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.work_approve).setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.work_approve).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.work_checking_in).setOnClickListener(this);
        contentView.findViewById(R.id.work_call).setOnClickListener(this);
        contentView.findViewById(R.id.work_market).setOnClickListener(this);

        // Kept as a field because the handler makes it visible later; no visibility is set here,
        // so until then it keeps whatever the layout gives it.
        workCommerce = contentView.findViewById(R.id.work_commerce);

        workCommerce.setOnClickListener(this);

    }

    @Override
    protected void setListener() {
        // Only delegates; the click listeners are all attached in findView.
        super.setListener();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.work;
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();

        // A new popup is built on each click, so privilege changes are picked up the next time the
        // menu opens.
        popupWindow =
                PopupWindowFactory.createNormalListPopupWindow(getActivity(), getCommonBar(), loadPopData());
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every path out of onItemClick, including the early return, calls onItemClickExit
                // to close the trace opened here.
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The model is read from the row view's tag under the ll_common_pop key; with no
                // tag nothing starts and the popup stays open.
                PopModel model = (PopModel) view.getTag(R.id.ll_common_pop);
                if (model == null) {
                	NBSEventTraceEngine.onItemClickExit();
                    return;
                }
                switch (model.getType()) {
                    case TYPE_APPROVAL:
                        MobclickAgent.onEvent(getActivity(), "ap_Submit_application");
                        startActivity(new Intent(getActivity(), ApprovalFormTypeActivity.class));
                        break;
                    case TYPE_TASK:
                        MobclickAgent.onEvent(getActivity(), "ap_Add_task");
                        startActivity(new Intent(getActivity(), TaskCreateActivity.class));
                        break;
                    case TYPE_SIGNIN:
                        MobclickAgent.onEvent(getActivity(), "ap_The_attendance_card");
                        startActivity(new Intent(getActivity(), AttendanceCheckingInActivity.class));
                        break;
                    case TYPE_WORKREPORT:
                    	MobclickAgent.onEvent(getActivity(), "ap_Submit_work_report");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WorkReportCreateActivity.class);
                        // Report type 0 is passed to the create screen as the "reportType" extra.
                        intent.putExtra("reportType", 0);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // Dismissed after any tagged entry, including a type that matches no case.
                popupWindow.dismiss();
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    @Override
    public void onClick(View v) {
    	// The trace opened here is closed at the end, and also on the email branch's early return.
    	NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.work_schedule:
                // employeeId is inherited from the base fragment and is used both as the calendar
                // owner and to look up the name shown with it.
                CalendarReActivity.create(getActivity(), null, null, employeeId, DataUtils.getEmployeeName(employeeId));
                break;
            case R.id.work_email: {
                // Checked again at click time, with a null user id rather than the mail module's,
                // and a no-privilege tip is shown instead of opening the list.
                if (!DataUtils.isPrivileged("Email", "manager", null)) {
                    Utils.showNoPrivilegesTips();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                startActivity(new Intent(getActivity(), MailListActivity.class));
                break;
            }
            case R.id.work_report:
            	MobclickAgent.onEvent(getActivity(), "ap_Work_report");
                Intent wpIntent = new Intent(getActivity(), WorkReportMainActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the report screen forward
                // instead of stacking a new one.
                wpIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(wpIntent);
                break;
            case R.id.work_report_tips_pre_layout:
                Intent wrtIntent = new Intent(getActivity(), WorkReportTipsActivity.class);
                // The same tips activity serves two entries; "1" here and "2" for the statistics
                // entry select which page it opens on.
                wrtIntent.putExtra("currentPageTag", "1");
                wrtIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(wrtIntent);
                break;
            case R.id.work_report_statistic_layout:
                Intent statisticIntent = new Intent(getActivity(), WorkReportTipsActivity.class);
                statisticIntent.putExtra("currentPageTag", "2");
                statisticIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(statisticIntent);
                break;
            case R.id.work_task:
                startActivity(new Intent(getActivity(), TaskListActivity.class));
                break;
            case R.id.work_approve:
                startActivity(new Intent(getActivity(), ApprovalActivity.class));
                break;
            case R.id.work_checking_in:
            	MobclickAgent.onEvent(getActivity(), "ap_The_attendance_card");
            	MobclickAgent.onEvent(getActivity(), "");
                startActivity(new Intent(getActivity(), AttendanceCheckingInActivity.class));
                break;
            case R.id.work_call:
                startActivity(new Intent(getActivity(), CallHistoryMainActivity.class));
                break;
            case R.id.work_market:
                startActivity(new Intent(getActivity(), MarketActiveListActivity.class));
                break;
            case R.id.work_commerce: {
                Intent intent = new Intent(getActivity(), AuthzAppActivity.class);
                // Holds the app from the handler; it is null if the entry is tapped before message
                // 1 has been handled.
                intent.putExtra("authzApp", authzApp);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public String getTitle() {
        // Falls back to the work string when the base title is null or empty.
        String title = super.getTitle();
        if (!StringUtils.hasLength(title)) {
            title = MainApplication.getInstance().getString(R.string.work);
        }
        return title;
    }

    @Override
    public int getIconId() {
        int iconId = super.getIconId();
        // A non-positive id from the base class means no icon was set, so the tab selector is
        // used.
        if (iconId <= 0) {
            iconId = R.drawable.tab_work_selector;
        }
        return iconId;
    }

    /**
     * Created in onActivityCreated without a looper argument, so it is bound to the main thread's
     * looper; posted work and messages run there in order.
     */
    private final class CheckHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed on every message, including error and unknown codes, so the dialog from
            // checkAuthzApps never stays up.
            dismissDialog();
            // 0 means nothing is cached and the server is asked; 1 carries an app to show; -1 from
            // a failed database read falls to default and only closes the dialog.
            switch (msg.what) {
                case 0:
                    requestAuthzApps();
                    break;
                case 1:
                    // obj is null when the first stored app was null, in which case the commerce
                    // entry stays as it is.
                    AuthzApp commerceApp = (AuthzApp) msg.obj;
                    if (commerceApp != null) {
                        authzApp = commerceApp;
                        workCommerce.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        public void checkAuthzApps() {
            showDialog();
            // The database read is posted rather than run inline, so it runs after
            // onActivityCreated returns and the dialog is already shown.
            post(new Runnable() {
                @Override
                public void run() {
                    // obtainMessage targets this handler, so the message comes back to
                    // handleMessage.
                    Message message = obtainMessage();
                    try {
                        AuthzAppDaoImpl dao =
                                DBHelper.getInstance().getDao(AuthzApp.class);
                        List<AuthzApp> authzApps = dao.getAuthzApps();
                        if (authzApps == null || authzApps.isEmpty()) {
                            message.what = 0;
                        } else {
                            message.what = 1;
                            // Only the first stored app is used; any further entries are ignored
                            // here.
                            AuthzApp commerceApp = authzApps.get(0);
                            if (commerceApp != null) {
                                message.obj = commerceApp;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the database read sends -1, which closes the dialog and
                        // leaves the commerce entry unchanged.
                        message.what = -1;
                        logger.error(Utils.getStackTrace(e));
                    }
                    sendMessage(message);
                }
            });
        }

        public void requestAuthzApps() {
            // A still-pending earlier request is cancelled and dropped before a new one is made,
            // so only one request is outstanding.
            if (authzAppResult != null) {
                authzAppResult.cancle();
                authzAppResult = null;
            }
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The tenant is identified by the database id turned into a string.
            paramsMap.put("tenant_id", String.valueOf(DataUtils.getDbId()));
            // TypeToken keeps the generic type so the response can be parsed as a Result holding a
            // list of apps.
            Type type = new TypeToken<Result<List<AuthzApp>>>() {}.getType();
            authzAppResult =
                    HttpRequestProxy.getInstance()
                            .request(type, R.string.act_auth_apps, paramsMap,
                                    new SubRequestCallback<List<AuthzApp>>() {
                                        @Override
                                        public void success(
                                                final List<AuthzApp> authzApps) {
                                            try {
                                                // A null or empty list sends nothing, so the dialog,
                                                // already dismissed by message 0, stays closed and
                                                // the entry stays hidden.
                                                if (authzApps != null && !authzApps.isEmpty()) {
                                                    AuthzApp commerceApp = authzApps.get(0);
                                                    if (commerceApp != null) {
                                                        Message message = obtainMessage();
                                                        message.what = 1;
                                                        message.obj = commerceApp;
                                                        // Sent before the save, so the entry is shown even
                                                        // if storing the apps then fails.
                                                        sendMessage(message);
                                                    }
                                                    final AuthzAppDaoImpl dao =
                                                            DBHelper
                                                                    .getInstance()
                                                                    .getDao(
                                                                            AuthzApp.class);
                                                    // All apps are saved inside one batch task; the
                                                    // Callable's return value is not used, so it returns
                                                    // null.
                                                    dao.callBatchTasks(new Callable<Integer>() {
                                                        @Override
                                                        public Integer call() throws Exception {
                                                            for (AuthzApp app : authzApps) {
                                                                // Every returned app is saved or updated, not only
                                                                // the first, so the next local check finds them
                                                                // without a server call.
                                                                dao.saveOrUpdate(app);
                                                            }
                                                            return null;
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                logger.error(Utils.getStackTrace(e));
                                            }
                                        }

                                        // Server errors and transport failures are ignored: no
                                        // message is sent, and the commerce entry stays hidden.
                                        @Override
                                        public void responseError(int resultCode,
                                                String errorMessage) {}

                                        @Override
                                        public void serverFailure(RetrofitError error) {}
                                    }, false);

        }
    }
}
