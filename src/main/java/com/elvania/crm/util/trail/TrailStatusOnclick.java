/*
 * A click handler that lets the user change one lead's status by picking from a list dialog. A
 * click shows the status list, fetching it on first use and caching it in a static list shared by
 * all instances. Picking an ordinary status sends the update at once. Picking the closed status
 * first fetches close reasons and shows them in a second dialog; it saves the chosen reason and
 * only then sends the status held in mOppoStageInfo. A successful status update is reported to the
 * SelectItemListener, while each failure only closes the progress dialog.
 */
package com.elvania.crm.util.trail;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.TrailApiWrapper;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ListDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrailStatusOnclick implements View.OnClickListener {

    /**
     * These are pending request handles; a new request of the same kind cancels this instance's
     * previous one.
     */
    private RequestResult<List<OppoStageInfo>> statusListRequestResult;
    private RequestResult<TrailInfo> updateTrailRequestResult;
    /**
     * This static cache of statuses is shared by all instances and kept once any fetch succeeds.
     */
    private static List<OppoStageInfo> statusList;
    private FragmentActivity fragmentActivity;
    /**
     * Holds the closed status chosen in the first dialog until its close reason is saved, so that
     * updateTrail can send it afterwards.
     */
    private OppoStageInfo mOppoStageInfo;
    private SelectItemListener listener;
    private String trailId;
    private Long employeeId;

    public TrailStatusOnclick(FragmentActivity fragmentActivity, String id, Long employeeId, SelectItemListener selectItemListener) {
        this.fragmentActivity = fragmentActivity;
        this.listener = selectItemListener;
        this.trailId = id;
        this.employeeId = employeeId;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // A cached non-empty list opens the dialog directly. A null or empty cache triggers a
        // fetch, so an empty reply leads to a new fetch on every click.
        if (statusList != null && statusList.size() > 0) {
            ShowOppoStatus(statusList);
        } else {
            getStatusList();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Loads the statuses with an empty parameter map behind a progress dialog. On success it fills
     * the static cache and opens the dialog; on either error kind it only hides the progress
     * dialog.
     */
    private void getStatusList() {

        if (statusListRequestResult != null) {
            statusListRequestResult.cancle();
            statusListRequestResult = null;
        }

        Utils.showDialog(fragmentActivity);
        Map<String, String> paramsMap = new HashMap<>();
        statusListRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<OppoStageInfo>>>() {
                }.getType(),
                R.string.action_trail_findStatus,
                paramsMap,
                new SubRequestCallback<List<OppoStageInfo>>() {
                    @Override
                    public void success(List<OppoStageInfo> result) {
                        Utils.dismissDialog();
                        statusList = result;
                        ShowOppoStatus(result);
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                },
                true);
    }

    /**
     * Each status is shown by name with the same normal colour, so a tapped row's position indexes
     * straight back into result.
     */
    private void ShowOppoStatus(final List<OppoStageInfo> result) {

        final List<DialogItemWithColorAdapter.ItemWithColor> itemWithColors = new ArrayList<>();
        for (OppoStageInfo status : result) {
            itemWithColors.add(new DialogItemWithColorAdapter.ItemWithColor(status.getStatusName(), R.color.dialog_bg_normal));
        }
        final ListDialog mDialog = new ListDialog(fragmentActivity);
        mDialog.setAdapter(new DialogItemWithColorAdapter(fragmentActivity, itemWithColors));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The choice dialog is closed before any follow-up request opens its own progress
                // dialog.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // The closed status first asks for a close reason
                if ("\u5173\u95ed".equals(result.get(position).getStatusName())) {
                    // Storing the status here is what lets handleUpdateCloseReason apply it once
                    // the reason is saved.
                    mOppoStageInfo = result.get(position);
                    mDialog.dismiss();
                    reqCloseReasonList();
                } else {
                    updateTrail(result.get(position));
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        mDialog.show();
    }

    /**
     * The fetch runs on the io scheduler and delivers on the main thread, so showCloseReasonList
     * builds its dialog on the main thread. The progress dialog opens in onStart and closes on
     * completion or error.
     */
    private void reqCloseReasonList() {
        TrailApiWrapper.getInstence().getCloseReasonList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<CustomItem>>() {
                    @Override
                    public void onStart() {
                        Utils.showDialog(fragmentActivity);
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onNext(List<CustomItem> customItems) {
                        showCloseReasonList(customItems);
                    }
                });
    }

    /**
     * Reads only the first CustomItem. Each of its value maps adds its id to mItemKeys and its
     * lable text as a dialog row. A tapped position indexes mItemKeys, so ids and rows line up
     * only while every map holds both keys. Values become text through String.valueOf, so an id
     * stored as the Double 3.0 reads "3.0".
     */
    private void showCloseReasonList(List<CustomItem> customItemList) {
        final List<DialogItemWithColorAdapter.ItemWithColor> itemWithColors = new ArrayList<>();
        final List<String> mItemKeys = new ArrayList<>();
        final List<Object> mItemValue = new ArrayList<>();
        final CustomItem customItem = customItemList.get(0);
        // With a null first item, no dialog is shown at all.
        if (customItem != null) {
            for (int i = 0; i < customItem.getValues().size(); i++) {
                for (String key : customItem.getValues().get(i).keySet()) {
                    String value = String.valueOf(customItem.getValues().get(i).get(key));
                    if ("id".equals(key)) {
                        mItemKeys.add(value);
                    }
                    if ("lable".equals(key)) {
                        mItemValue.add(value);
                        itemWithColors.add(new DialogItemWithColorAdapter.ItemWithColor(value, R.color.dialog_bg_normal));
                    }
                }
            }
            final ListDialog mDialog = new ListDialog(fragmentActivity);
            mDialog.setTitleText(fragmentActivity.getResources().getString(R.string.select_close_reason_str));
            mDialog.setAdapter(new DialogItemWithColorAdapter(fragmentActivity, itemWithColors));
            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    mDialog.dismiss();
                    handleUpdateCloseReason(mItemKeys.get(position));
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
            mDialog.show();
        }
    }

    /**
     * Saves the chosen reason against trailId and moves on to the remembered closed status only
     * when onNext receives a reply. On an error, the progress dialog closes and the status stays
     * unchanged.
     */
    private void handleUpdateCloseReason(String key) {
        String newKey = handleKeyNotDot(key);
        TrailApiWrapper.getInstence().updateCloseReason(newKey, trailId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<TrailInfo>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Utils.showDialog(fragmentActivity);
                    }

                    @Override
                    public void onCompleted() {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onNext(TrailInfo httpResult) {
                        updateTrail(mOppoStageInfo);
                    }
                });
    }

    // Drops any fractional part, e.g. "3.0" -> "3"
    private String handleKeyNotDot(String key) {
        // BigDecimal truncates toward zero, so "3.7" also gives "3". Text that is not a number
        // throws NumberFormatException.
        return new BigDecimal(key).longValue() + "";
    }

    /**
     * Sends the status code as text together with the lead id and owner id, e.g. status 2 is sent
     * as "2". A null status sends nothing.
     */
    private void updateTrail(final OppoStageInfo status) {

        if (status != null) {

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("status", status.getStatus() + "");
            paramsMap.put("id", trailId);
            paramsMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
            // Cancelling the earlier update means only the latest choice can reach the listener.
            if (updateTrailRequestResult != null) {
                updateTrailRequestResult.cancle();
                updateTrailRequestResult = null;
            }
            Utils.showDialog(fragmentActivity);
            updateTrailRequestResult = HttpRequestProxy.getInstance().request(TrailInfo.class,
                    R.string.action_updateForMobile_trail,
                    paramsMap,
                    new SubRequestCallback<TrailInfo>() {

                        @Override
                        public void success(TrailInfo result) {
                            Utils.dismissDialog();
                            // The listener hears of the change only after the server accepts it,
                            // and it receives the chosen status rather than the returned
                            // TrailInfo.
                            if (listener != null) {
                                listener.selListener(status);
                            }
                        }

                        @Override
                        public void responseError(int resultCode, String errorMessage) {
                            Utils.dismissDialog();
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            Utils.dismissDialog();
                        }
                    },
                    true);
        }
    }


    /**
     * This callback is told which status was applied after a successful update.
     */
    public interface SelectItemListener {
        void selListener(OppoStageInfo info);
    }
}
