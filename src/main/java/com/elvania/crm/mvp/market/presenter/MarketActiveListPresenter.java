/*
 * Builds the parameter maps for the marketing activity requests and routes each reply. Page loads
 * go to the view's loadComplete. Deletes and state changes go to a listener the caller passes.
 * Submit and transfer show a done toast and ask the view to reload. Every request passes through
 * request, which handles errors in one place by closing any loading dialog and toasting a message.
 * No state is kept besides the view, so calls may come in any order.
 */
package com.elvania.crm.mvp.market.presenter;

import android.app.Activity;
import android.content.Intent;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.ModifyStateInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.mvp.market.view.activity.MarketActEditActivity;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The requests of the marketing activity list. The view may be null (a list shown elsewhere):
 * then only the callbacks hear the replies.
 */
public class MarketActiveListPresenter {

    /**
     * Request code for the edit screen; the caller's onActivityResult checks it to know the edit
     * screen has returned.
     */
    public static final int REQUEST_EDIT = 12;

    protected final MarketActiveListView view;

    public MarketActiveListPresenter(MarketActiveListView view) {
        this.view = view;
    }

    /**
     * The page number and the sort key go to the server as strings, unchanged.
     */
    public void loadData(int page, String sortType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("curpage", String.valueOf(page));
        params.put("sort", sortType);
        loadPage(R.string.action_market_act_list, params);
    }

    /**
     * Shared with subclasses: any page action whose reply is a DataBean ends in the view's
     * loadComplete, and the reply is dropped when there is no view.
     */
    protected void loadPage(int action, Map<String, String> params) {
        request(MarketActListInfo.DataBean.class, action, params, new onLoadCompleteListener<MarketActListInfo.DataBean>() {
            @Override
            public void loadComplete(MarketActListInfo.DataBean data) {
                if (view != null) {
                    view.loadComplete(data);
                }
            }
        });
    }

    /**
     * Started for a result under REQUEST_EDIT; the edit screen sets RESULT_OK after a successful
     * save.
     */
    public void jumpEditPage(Activity activity, long id, String stateCode, boolean isSubmit) {
        activity.startActivityForResult(new Intent(activity, MarketActEditActivity.class).putExtra("id", id)
                .putExtra("stateCode", stateCode).putExtra("isSubmit", isSubmit), REQUEST_EDIT);
    }

    public void showDialog() {
        if (view != null) {
            view.showLoading();
        }
    }

    public void dismissDialog() {
        if (view != null) {
            view.hideLoading();
        }
    }

    public void loadNotData() {
        if (view != null) {
            view.loadNotData();
        }
    }

    /**
     * The id is already a string here, unlike the long ids of the other calls. The result goes
     * only to the listener, so the caller decides whether to reload.
     */
    public void deleteDataReq(onLoadCompleteListener<Result> listener, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        request(Result.class, R.string.action_market_act_delete, params, listener);
    }

    /** Loads the approval form of the activity; the view then submits it. */
    public void loadEditDocumentInfos(long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        // An anonymous TypeToken subclass keeps the generic List<FormTemplateItem> type at
        // runtime, so the reply parses as a list, which a plain class literal cannot express.
        request(new TypeToken<List<FormTemplateItem>>() {}.getType(), R.string.action_market_act_approval_info, params,
                new onLoadCompleteListener<List<FormTemplateItem>>() {
                    @Override
                    public void loadComplete(List<FormTemplateItem> items) {
                        if (view != null) {
                            view.onEditDocumentInfos(items);
                        }
                    }
                });
    }

    public void submitApproval(long id) {
        send(R.string.action_market_act_submit, id, null);
    }

    public void transfer(long id, long toUserId) {
        send(R.string.action_market_act_transfer, id, String.valueOf(toUserId));
    }

    /**
     * The state goes to the server as given; the ModifyStateInfo reply carries the new stateCode
     * for the caller to apply to its row.
     */
    public void modifyState(onLoadCompleteListener<ModifyStateInfo> listener, long id, String state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("state", state);
        request(ModifyStateInfo.class, R.string.action_market_act_modify_state, params, listener);
    }

    /** Sends an action on the activity; the view then reloads. */
    private void send(int action, long id, String toUserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        // Only transfer passes a target user; submit sends just the id.
        if (toUserId != null) {
            params.put("toUserId", toUserId);
        }
        request(Result.class, action, params, new onLoadCompleteListener<Result>() {
            @Override
            public void loadComplete(Result data) {
                // The toast shows even when there is no view.
                Utils.showToast(R.string.market_done);
                if (view != null) {
                    view.reload();
                }
            }
        });
    }

    /** Errors close the loading dialog and show the server's message. */
    protected <T> void request(Type type, int action, Map<String, String> params, final onLoadCompleteListener<T> listener) {
        HttpRequestProxy.getInstance().request(type, action, params, new SubRequestCallback<T>() {
            @Override
            public void success(T result) {
                // Success closes no dialog here; a listener that showed one closes it itself, as
                // dealJumpAction does.
                listener.loadComplete(result);
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                dismissDialog();
                Utils.showToast(errorMessage);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
                Utils.showToast(R.string.network_error);
            }
        }, false);
    }
}
