package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The lead requests as rx Observables: each sends its request when subscribed to and gives the
 * reply's data, or an error when the server refuses or can't be reached.
 */
public class TrailApiWrapper {

    private static TrailApiWrapper instance;

    public static synchronized TrailApiWrapper getInstence() {
        if (instance == null) {
            instance = new TrailApiWrapper();
        }
        return instance;
    }

    /** The reasons a lead can be closed for. */
    public Observable<List<CustomItem>> getCloseReasonList() {
        return call(new TypeToken<List<CustomItem>>() {
        }.getType(), R.string.action_trail_close_reason_list, new HashMap<String, String>());
    }

    /** Records why the lead is closed. */
    public Observable<TrailInfo> updateCloseReason(String reasonId, String trailId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("closeReason", reasonId);
        params.put("id", trailId);
        return call(TrailInfo.class, R.string.action_trail_update_close_reason, params);
    }

    private <T> Observable<T> call(final Type type, final int action, final Map<String, String> params) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                RequestResult<T> result = HttpRequestProxy.getInstance().requestSync(type, action, params, false);
                if (result.getCode() != RequestResult.CODE_SUCCESS) {
                    throw new IllegalStateException(result.getCode() + " " + result.getMessage());
                }
                return result.getResult();
            }
        });
    }
}
