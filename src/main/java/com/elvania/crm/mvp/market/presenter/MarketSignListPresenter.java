/*
 * Adds the attendee requests to the activity list presenter and reuses its page loading, so both
 * lists arrive through the view's loadComplete. dealJumpAction joins the ids of the ticked rows
 * and picks the server action by mode. On success it closes the loading dialog, shows a toast and
 * asks the view to reload.
 */
package com.elvania.crm.mvp.market.presenter;

import android.content.Context;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.mvp.market.bean.MarketActListInfo.DataBean.MarketActInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The requests of an activity's attendees: the sign-up list, the on-site sign-in list, and the
 * sign-up (mode 1), payment record (mode 2) and check-in (mode 3) of the checked attendees.
 */
public class MarketSignListPresenter extends MarketActiveListPresenter {

    /**
     * Indexed by mode: 1 sign-up, 2 payment, 3 check-in. Index 0 holds 0 and is not an action, so
     * mode must be 1 to 3.
     */
    private static final int[] ACTIONS = {0, R.string.action_market_sign_up, R.string.action_market_pay, R.string.action_market_sign_in};

    public MarketSignListPresenter(MarketActiveListView view) {
        super(view);
    }

    public void loadAttendees(String activityId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("activityId", activityId);
        params.put("curpage", String.valueOf(page));
        loadPage(R.string.action_market_attendees, params);
    }

    /**
     * Unlike loadAttendees, no page number is sent.
     */
    public void loadSignInList(String activityId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("activityId", activityId);
        loadPage(R.string.action_market_sign_in_list, params);
    }

    /** Sends the checked attendees of the list; the server records what it accepts. */
    public void dealJumpAction(Context context, ArrayList<MarketActInfo> list, String activityId, MarketActInfo item,
            String chargeMode, int mode) {
        StringBuilder ids = new StringBuilder();
        for (MarketActInfo info : list) {
            if (info.isChecked()) {
                // Builds a comma list with no leading comma; for example, ticked ids 4 and 9 give
                // "4,9".
                ids.append(ids.length() == 0 ? "" : ",").append(info.getId());
            }
        }
        // With no row ticked only a toast shows, and no request or dialog starts.
        if (ids.length() == 0) {
            Utils.showToast(R.string.market_none_checked);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("activityId", activityId);
        params.put("ids", ids.toString());
        params.put("chargeMode", chargeMode);
        showDialog();
        request(Result.class, ACTIONS[mode], params, new onLoadCompleteListener<Result>() {
            @Override
            public void loadComplete(Result data) {
                dismissDialog();
                Utils.showToast(R.string.market_done);
                if (view != null) {
                    view.reload();
                }
            }
        });
    }
}
