/*
 * Sends two batch requests on leads through the shared HTTP proxy: one transfers a list of leads
 * to another user and one deletes a list. Both turn the list into a single comma-joined id string
 * with trailListToString. Each keeps its pending request in a static field, so a new call cancels
 * the one before it. Each reports the outcome to the caller's Handler as a message whose what is
 * one of the four codes below.
 */
package com.elvania.crm.util.trail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.isales.saas.crm.R;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailRequestUtil {

    /**
     * Each holds the one pending request of its kind. Because they are static, every caller shares
     * them, so starting a transfer anywhere cancels a transfer still running anywhere else.
     */
    private static RequestResult<Object> trailTransRequestResult;
    private static RequestResult<Object> deleteTrailRequestResult;

    /**
     * These are the Message what codes: the two TRAIL codes answer transferCustomer and the two
     * DEL codes answer delTrail.
     */
    public static final int REQUEST_TRANS_TRAIL_SUCCESS = 100000;
    public static final int REQUEST_TRANS_TRAIL_FAILED = 100001;
    public static final int REQUEST_TRANS_DEL_SUCCESS = 100002;
    public static final int REQUEST_TRANS_DEL_FAILED = 100003;
    public static String KEY_TRAIL = "trail";

    public static void transferCustomer(final Context context, final Handler handler, final List<TrailInfo> customers, final String toUserId, String employeeId) {

        // Cancelling and clearing the old request first means only the latest transfer can post to
        // a handler.
        if (trailTransRequestResult != null) {
            trailTransRequestResult.cancle();
            trailTransRequestResult = null;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("leadsId", TrailRequestUtil.trailListToString(customers));
        paramsMap.put("userId", toUserId);
        paramsMap.put("CONSTANT_OWNERID", employeeId);


        trailTransRequestResult = HttpRequestProxy.getInstance().request(Result.class,
                R.string.action_trail_transfer,
                paramsMap,
                new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        // Without a handler nothing is shown or sent. Otherwise the success path
                        // shows a toast and posts the list under KEY_TRAIL and the target id under
                        // toUserId, so the receiver can update its rows without another request.
                        if (handler != null) {
                            Utils.showToast(R.string.trail_tip_transfer_success);
                            Message msg = handler.obtainMessage(REQUEST_TRANS_TRAIL_SUCCESS);
                            Bundle data = new Bundle();
                            data.putSerializable(KEY_TRAIL, (Serializable) customers);
                            data.putString("toUserId", toUserId);
                            msg.setData(data);
                            msg.sendToTarget();
                        }
                    }


                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        // A rejected response and a transport failure both post the same failed
                        // code with no data.
                        if (handler != null) {
                            handler.sendEmptyMessage(REQUEST_TRANS_TRAIL_FAILED);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (handler != null) {
                            handler.sendEmptyMessage(REQUEST_TRANS_TRAIL_FAILED);
                        }
                    }

                },
                true);
    }

    /**
     * Joins the ids with commas, then drops the trailing comma: ids 11 and 12 build "11,12," and
     * return "11,12". A null or empty list returns an empty string, because the trim only runs
     * when something was appended.
     */
    public static String trailListToString(List<TrailInfo> custList) {
        if (custList == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (TrailInfo customer : custList) {
            sb.append(customer.getId()).append(",");
        }

        String ids = sb.toString();
        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }


    /**
     * Deletes the given leads for the owner employeeId after cancelling any delete still pending.
     * It answers on mHandler with a bare DEL code; unlike a transfer, it shows no toast and
     * attaches no data.
     */
    public static void delTrail(List<TrailInfo> trailInfoList, long employeeId, final Handler mHandler) {
        if (deleteTrailRequestResult != null) {
            deleteTrailRequestResult.cancle();
            deleteTrailRequestResult = null;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", TrailRequestUtil.trailListToString(trailInfoList));
        paramsMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        deleteTrailRequestResult = HttpRequestProxy.getInstance().request(Result.class,
            R.string.action_trail_del,
            paramsMap,
            new SubRequestCallback<Object>() {

                @Override
                public void success(Object result) {

                    // If posting the success message throws, a failed message is posted instead.
                    try {
                        mHandler.sendEmptyMessage(TrailRequestUtil.REQUEST_TRANS_DEL_SUCCESS);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(REQUEST_TRANS_DEL_FAILED);
                    }

                }

                @Override
                public void responseError(int resultCode, String errorMessage) {
                    mHandler.sendEmptyMessage(REQUEST_TRANS_DEL_FAILED);
                }

                @Override
                public void serverFailure(RetrofitError error) {
                    mHandler.sendEmptyMessage(REQUEST_TRANS_DEL_FAILED);
                }
            },
            true);
    }

}
