/*
 * Lets the user change an opportunity's stage: a click shows a dialog of stages and sends the
 * choice to the server, with extra steps for lose and win stages. The instance side finds the
 * stage list in the adapter cache or fetches it, then hands off to the static chain
 * ShowOppoStatus, then failFindList and selectFailList or selectWin, then updateStageList. That
 * chain ends by calling an OnSelectStageListener with the updated stage or null. The static
 * request fields are shared by all instances, so a new request cancels any earlier one of the same
 * kind.
 */
package com.elvania.crm.util.opportunity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter.ItemWithColor;
import com.elvania.crm.adapter.opportunity.OppoListAdapter;
import com.elvania.crm.adapter.opportunity.OppoListAdapter.OnSelectStageListener;
import com.elvania.crm.adapter.opportunity.OppoListAdapter.StageListListener;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 描述：商机状态点击调用修改后台
 */
public class OppoStatusOnClick implements OnClickListener {
    private Context mContext;

    private TextView statusTv;

    private OppoListAdapter adapter;

    private HorizontalScrollView parent;

    private OnSelectStageListener listener;

    private List<OppoStageInfo> stageInfoList;

    private OppoInfo oppoInfo;

    private String id;

    private Long employeeId;

    /**
     * Pending request handles, one per request kind. Each new call cancels the old handle before
     * storing its own, so at most one request of each kind is tracked.
     */
    public static RequestResult<List<OppoStageInfo>> findListRequestResult;

    public static RequestResult<List<OppoStageInfo>> stageListRequestResult;

    public static RequestResult<Object> updateStageRequestResult;

    /**
     * Used with a list adapter: stages come from the adapter cache, and the new stage name is
     * written back into oppoInfo. oppoInfo must be non-null because its id is read here. The
     * analytics event fires once per listener created, not once per click.
     */
    public OppoStatusOnClick(Context mContext, TextView statusTv, OppoInfo oppoInfo, OppoListAdapter adapter,
                             HorizontalScrollView parent, Long employeeId, OnSelectStageListener listener) {
        this.mContext = mContext;
        this.oppoInfo = oppoInfo;
        this.id = oppoInfo.getId() + "";
        this.statusTv = statusTv;
        this.adapter = adapter;
        this.parent = parent;
        this.listener = listener;
        this.employeeId = employeeId;
        MobclickAgent.onEvent(mContext, "z_Business_opportunity_type_switch");
    }

    /**
     * Variant with no adapter, scroll parent or OppoInfo. The first click always fetches stages
     * from the server. The fetched list stays in stageInfoList and is reused on later clicks,
     * because getStageInfoList only overwrites it when an adapter exists.
     */
    public OppoStatusOnClick(Context mContext, TextView statusTv, String id, Long employeeId, OnSelectStageListener listener) {
        this.mContext = mContext;
        this.id = id;
        this.statusTv = statusTv;
        this.listener = listener;
        this.employeeId = employeeId;
    }

    @Override
    public void onClick(View v) {
        // Scrolls the row's horizontal container back to its start before the dialog opens.
        if (parent != null) parent.smoothScrollTo(0, 0);
        getStageInfoList();
        if (isStageList(stageInfoList)) ShowOppoStatus();
        else {
            // The fetched list is cached in both the field and the adapter, so rows sharing the
            // adapter skip the request. A failed fetch delivers null, which clears both caches and
            // shows no dialog.
            getStageList(mContext, new StageListListener() {
                @Override
                public void onComplete(List<OppoStageInfo> oppoStageInfos) {
                    stageInfoList = oppoStageInfos;
                    if (adapter != null) adapter.setStageInfosList(stageInfoList);
                    if (isStageList(oppoStageInfos)) ShowOppoStatus();
                }
            });
        }
    }

    private boolean isStageList(List<OppoStageInfo> oppoStageInfos) {
        return oppoStageInfos != null && oppoStageInfos.size() > 0;
    }

    /**
     * mContext must be a FragmentActivity. A null stage, meaning a server error, leaves the label,
     * oppoInfo and the outer listener untouched; otherwise all three receive the stage name.
     */
    private void ShowOppoStatus() {
        OppoStatusOnClick.ShowOppoStatus((FragmentActivity) mContext, stageInfoList, id, employeeId, new OnSelectStageListener() {
            @Override
            public void onComplete(OppoStageInfo oppoStageInfo) {
                if (oppoStageInfo != null) {
                    String stageName = oppoStageInfo.getName();
                    if (oppoInfo != null) oppoInfo.setStageName(stageName);
                    if (listener != null) listener.onComplete(oppoStageInfo);
                    statusTv.setText(stageName);
                }
            }
        });
    }

    /**
     * Sends an empty parameter map. Every outcome dismisses the progress dialog and calls
     * listListener, passing null on a response or server error, so callers must treat null as
     * failure.
     */
    public static void getStageList(final Context mContext, final StageListListener listListener) {
        if (stageListRequestResult != null) {
            stageListRequestResult.cancle();
            stageListRequestResult = null;
        }

        Utils.showDialog((FragmentActivity) mContext);

        Map<String, String> paramsMap = new HashMap<String, String>();
        stageListRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<OppoStageInfo>>>() {
        }.getType(), R.string.action_oppo_stage_findList, paramsMap, new SubRequestCallback<List<OppoStageInfo>>() {
            @Override
            public void success(List<OppoStageInfo> result) {
                Utils.dismissDialog();
                if (listListener != null) listListener.onComplete(result);
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                Utils.dismissDialog();
                if (listListener != null) listListener.onComplete(null);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
                if (listListener != null) listListener.onComplete(null);
            }
        }, true);
    }

    /**
     * stageInfoList must be non-null, and row n maps to stageInfoList.get(n). Routing uses
     * getStatusName, not the displayed name: the literal "输单" goes through the lose-reason picker,
     * "赢单" goes through a confirmation, and any other status updates at once with no reason.
     */
    public static void ShowOppoStatus(final FragmentActivity activity, final List<OppoStageInfo> stageInfoList,
                                      final String oppoId, final Long employeeId, final OnSelectStageListener listener) {

        List<ItemWithColor> itemWithColors = new ArrayList<ItemWithColor>();
        for (OppoStageInfo oppoStageInfo : stageInfoList) {
            itemWithColors.add(new ItemWithColor(oppoStageInfo.getName(), R.color.dialog_bg_normal));
        }

        final ListDialog mDialog = new ListDialog(activity);
        mDialog.setAdapter(new DialogItemWithColorAdapter(activity, itemWithColors));
        mDialog.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before routing, so the next dialog or progress indicator
                // does not stack on top of it.
                if (mDialog != null) mDialog.dismiss();

                String statusName = stageInfoList.get(position).getStatusName();
                if ("输单".equals(statusName)) failFindList(activity, stageInfoList.get(position), oppoId, employeeId, listener);
                else if ("赢单".equals(statusName)) selectWin(activity, stageInfoList.get(position), oppoId, employeeId, listener);
                else updateStageList(activity, stageInfoList.get(position), oppoId, listener, null, employeeId);
            }
        });
        mDialog.show();
    }

    /**
     * Fetches the selectable lose reasons, sending the fixed listId parameter. Only success
     * continues to selectFailList. On errors the progress dialog closes but listener is never
     * called, so the caller sees no completion.
     */
    public static void failFindList(final Context mContext, final OppoStageInfo oppoStageInfo, final String oppoId, final Long employeeId,
                                    final OppoListAdapter.OnSelectStageListener listener) {
        if (findListRequestResult != null) {
            findListRequestResult.cancle();
            findListRequestResult = null;
        }

        Utils.showDialog((FragmentActivity) mContext);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("listId", "1010");
        findListRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<OppoStageInfo>>>() {
        }.getType(), R.string.action_oppo_fail_findlist, paramsMap, new SubRequestCallback<List<OppoStageInfo>>() {

            @Override
            public void success(List<OppoStageInfo> result) {
                Utils.dismissDialog();
                selectFailList(mContext, oppoStageInfo, oppoId, listener, result, employeeId);
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, true);
    }

    /**
     * Lists the reasons by getItemLabel. The picked reason's id, as a string, becomes loseReason
     * for the chosen stage; for example, picking a reason with id 42 sends loseReason "42".
     */
    public static void selectFailList(final Context mContext, final OppoStageInfo oppoStageInfo, final String oppoId,
                                      final OnSelectStageListener listener, final List<OppoStageInfo> stageInfoList, final Long employeeId) {
        List<ItemWithColor> itemWithColors = new ArrayList<ItemWithColor>();
        for (OppoStageInfo stageInfo : stageInfoList) {
            itemWithColors.add(new ItemWithColor(stageInfo.getItemLabel(), R.color.dialog_bg_normal));
        }
        final ListDialog mDialog = new ListDialog((FragmentActivity) mContext);
        mDialog.setAdapter(new DialogItemWithColorAdapter(mContext, itemWithColors));
        mDialog.setTitleText(mContext.getResources().getString(R.string.oppo_tip_loseReson));
        mDialog.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) mDialog.dismiss();
                Long failId = stageInfoList.get(position).getId();
                updateStageList(mContext, oppoStageInfo, oppoId, listener, String.valueOf(failId), employeeId);
            }
        });
        mDialog.show();
    }

    /**
     * On confirm this passes the "oppoWinId" marker as loseReason. updateStageList keeps the
     * marker out of the request, so a win sends the same parameters as a plain stage change.
     * Cancelling only closes the dialog, with no listener call.
     */
    public static void selectWin(final Context mContext, final OppoStageInfo oppoStageInfo, final String oppoId,
                                 final Long employeeId, final OnSelectStageListener listener) {
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(mContext.getResources().getString(R.string.cancel));
        confirmDialog.setMessageText(mContext.getString(R.string.oppo_tip_win));
        confirmDialog.setShowConfirm(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                updateStageList(mContext, oppoStageInfo, oppoId, listener, "oppoWinId", employeeId);
            }
        });
        confirmDialog.show();
    }

    public static void updateStageList(final Context mContext, final OppoStageInfo oppoStageInfo, final String oppoId,
                                       final OnSelectStageListener listener, final String loseReason, final Long employeeId) {
        if (updateStageRequestResult != null) {
            updateStageRequestResult.cancle();
            updateStageRequestResult = null;
        }

        Utils.showDialog((FragmentActivity) mContext);

        Map<String, String> paramsMap = new HashMap<String, String>();
        // stageId and oppoId identify the change, and CONSTANT_OWNERID carries employeeId. String
        // concatenation turns a null employeeId into the text "null".
        paramsMap.put("stageId", oppoStageInfo.getId() + "");
        paramsMap.put("oppoId", oppoId);
        paramsMap.put("CONSTANT_OWNERID", employeeId + "");
        // loseReason is sent only when it has length and is not the win marker. Both null or ""
        // from a plain change and "oppoWinId" from selectWin are omitted.
        if (StringUtils.hasLength(loseReason) && !"oppoWinId".equals(loseReason)) paramsMap.put("loseReason", loseReason);
        // Parsed with the raw Result class because the response body is never read; only success
        // or failure matters.
        updateStageRequestResult = HttpRequestProxy.getInstance().request(Result.class,
                R.string.action_oppo_update_stage, paramsMap, new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object result) {
                        Utils.dismissDialog();
                        if (listener != null) {
                            // The stage object itself gets loseReason, the win marker included,
                            // before it is handed to the listener. The error paths pass null
                            // instead.
                            oppoStageInfo.setLoseReason(loseReason);
                            listener.onComplete(oppoStageInfo);
                        }
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        Utils.dismissDialog();
                        if (listener != null) listener.onComplete(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                        if (listener != null) listener.onComplete(null);
                    }
                }, true);
    }

    /**
     * Refreshes from the adapter on each click, so a list fetched by another row is reused.
     * Without an adapter the field keeps its previous value.
     */
    private void getStageInfoList() {
        if (adapter != null) stageInfoList = adapter.getStageInfosList();
    }
}
