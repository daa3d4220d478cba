/*
 * Shows one of three lists for the activity and swaps the adapter on each reply: the on-site
 * sign-in list, a tickable list of attendees for a batch payment, or the normal attendee list. Two
 * flags pick the list. signInList follows the centre switch, and batch is set by the batch payment
 * button. reload sends the matching request, and the presenter then calls loadComplete, which
 * builds the adapter and shows the batch bar only in batch mode. The related button opens a popup
 * whose choice starts the leads, customer or opportunity screen for this activity.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.opportunity.OppoOtherActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.adapter.MarketSignEditAdapter;
import com.elvania.crm.mvp.market.adapter.MarketSignListAdapter;
import com.elvania.crm.mvp.market.adapter.SignInH5Adapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActListInfo.DataBean.MarketActInfo;
import com.elvania.crm.mvp.market.presenter.MarketSignListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendees of a marketing activity (extras activityId, needApply, chargeMode): signing up,
 * recording payments and checking in one by one or, for payments, several picked at once; the
 * switch shows the on-site sign-in list; "相关" opens the activity's leads, customers or opportunities.
 */
public class MarketActSignUpActivity extends CommonActivity implements MarketActiveListView {

    PullToRefreshListView listView;
    /**
     * Rebuilt in loadComplete from the flags as they stand when the reply arrives.
     */
    BaseAdapter adapter;
    private View batchBar;
    private MarketSignListPresenter presenter;
    private String activityId;
    private boolean needApply;
    private String chargeMode;
    private boolean signInList;
    private boolean batch;
    /**
     * Holds the rows of the batch list; the batch adapter shows these rows, and the pay button
     * sends those whose checked flag is set.
     */
    private final ArrayList<MarketActInfo> picked = new ArrayList<MarketActInfo>();

    @Override
    protected int getLayoutResID() {
        return R.layout.market_sign_up;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityId = getIntent().getStringExtra("activityId");
        // The batch payment button appears only when attendees must pay.
        needApply = getIntent().getBooleanExtra("needApply", false);
        chargeMode = getIntent().getStringExtra("chargeMode");
        presenter = new MarketSignListPresenter(this);
        setTvLeft(R.string.back, 0);
        setCenterSwitchButton(R.string.market_sign_up_list, R.string.market_sign_in_list);
        setTvRightNextText(R.string.market_related);
        if (needApply) {
            setTvRightLastText(R.string.market_batch_pay);
        }
        reload();
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.market_sign_list);
        listView.setDefaultEmptyView();
        listView.showDataView();
        batchBar = findViewById(R.id.market_batch_bar);
        // Ticks every row. The cast holds only while the batch adapter is set, and that is the
        // only time the bar is visible.
        findViewById(R.id.market_batch_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MarketSignEditAdapter) adapter).setAllCheckOrAllRemove(true);
            }
        });
        findViewById(R.id.market_batch_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the request so that the reload after a successful payment shows
                // the one-by-one list; mode 2 is the payment action.
                batch = false;
                presenter.dealJumpAction(MarketActSignUpActivity.this, picked, activityId, null, chargeMode, 2);
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // The popup positions follow this order: 0 leads, 1 customers, 2 opportunities.
        String[] titles = {getString(R.string.market_leads), getString(R.string.customer_list_market), getString(R.string.oppo_name)};
        new CommPopWindow(this, titles, new CommPopWindow.onCommPopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String title) {
                if (position == 0) {
                    startActivity(new Intent(MarketActSignUpActivity.this, TrailH5Activity.class).putExtra("activityId", activityId));
                } else if (position == 1) {
                    // The customer list takes the id as a long, so activityId must be numeric or
                    // parseLong throws.
                    startActivity(new Intent(MarketActSignUpActivity.this, CustomerListActivity.class)
                            .putExtra("listType", CustomerListAdapter.TYPE_MARKET_CUSTOMER)
                            .putExtra("activityId", Long.parseLong(activityId)).putExtra("is_from_market", true));
                } else {
                    // The opportunity screen gets the chosen title as its name.
                    startActivity(new Intent(MarketActSignUpActivity.this, OppoOtherActivity.class).putExtra("module", "MARKET")
                            .putExtra("id", activityId).putExtra("name", title).putExtra("is_from_market", true));
                }
            }
        }, getWindow()).showDialog(tvRightNext);
    }

    /** Picks attendees to record their payment at once. */
    @Override
    protected void onTvRightLastClick() {
        batch = true;
        // Leaves the sign-in list, because the batch list is built from attendees.
        signInList = false;
        reload();
    }

    @Override
    protected void onCenterSwitchLeftClick() {
        signInList = false;
        batch = false;
        reload();
    }

    @Override
    protected void onCenterSwitchRightClick() {
        signInList = true;
        batch = false;
        reload();
    }

    @Override
    public void showLoading() {
        Utils.showDialog(this);
    }

    @Override
    public void hideLoading() {
        Utils.dismissDialog();
    }

    @Override
    public void loadComplete(MarketActListInfo.DataBean data) {
        // Copies the page's rows into a new list. Only the first page is loaded, because reload
        // asks for page 1 or for the unpaged sign-in list.
        List<MarketActInfo> items = new ArrayList<MarketActInfo>(data.getItems());
        // The sign-in list takes priority over batch; the switch handlers clear batch in any case.
        if (signInList) {
            adapter = new SignInH5Adapter(this, items, listView, "createdDate", getWindow());
        } else if (batch) {
            // picked is refilled in place, so the pay button sees the rows that are shown.
            picked.clear();
            picked.addAll(items);
            adapter = new MarketSignEditAdapter(this, picked, 2);
        } else {
            adapter = new MarketSignListAdapter(this, items, listView, "createdDate", getWindow(), needApply, false,
                    chargeMode, activityId);
        }
        listView.setAdapter(adapter);
        batchBar.setVisibility(batch ? View.VISIBLE : View.GONE);
        loadNotData();
    }

    @Override
    public void loadNotData() {
        // Shows the empty text when the adapter built above has no rows.
        if (adapter.getCount() == 0) {
            listView.setEmptyText(getString(R.string.common_no_data_tips));
        } else {
            listView.showDataView();
        }
    }

    /** After an action the one-by-one list shows again. */
    @Override
    public void reload() {
        // Keeps the switch highlight in step with the flag, because the batch button changes the
        // flag without touching the switch.
        getTvCenterLeft().setSelected(!signInList);
        getTvCenterRight().setSelected(signInList);
        if (signInList) {
            presenter.loadSignInList(activityId);
        } else {
            presenter.loadAttendees(activityId, 1);
        }
    }

    @Override
    public void onEditDocumentInfos(List<FormTemplateItem> items) {
    }
}
