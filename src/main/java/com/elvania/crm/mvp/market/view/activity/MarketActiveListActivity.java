/*
 * Shows a paged list of marketing activities that MarketActiveListPresenter fetches and reports
 * back through the MarketActiveListView methods here. Page 1 is loaded on create, on pull down and
 * after an edit. Pull up asks for the next page while currentPage is below totalPages, and
 * loadComplete replaces or appends rows according to the page number in the reply. The adapter's
 * row actions call transfer, and the approval form's arrival calls onEditDocumentInfos; both hand
 * the work back to the presenter. A transfer takes two steps: transfer stores the activity and its
 * owner, then onActivityResult checks the picked user against that owner.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.approval.ChooseCharacterActivity;
import com.elvania.crm.data.model.approval.ApproverBean;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.mvp.market.adapter.MarketActiveListAdapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActListInfo.DataBean.MarketActInfo;
import com.elvania.crm.mvp.market.presenter.MarketActiveListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tenant's marketing activities, newest first, a page per pull. A row opens the activity's
 * attendees; its actions edit, transfer, delete, submit or terminate it.
 */
public class MarketActiveListActivity extends CommonActivity implements MarketActiveListView {

    /**
     * Request code for the colleague picker; onActivityResult uses it to tell that reply apart
     * from the presenter's REQUEST_EDIT.
     */
    private static final int REQUEST_TRANSFER = 13;
    /**
     * Sort field sent with every page request and also handed to the adapter.
     */
    private static final String SORT = "createdDate";

    PullToRefreshListView listView;
    MarketActiveListAdapter adapter;
    private MarketActiveListPresenter presenter;
    /**
     * Page number and page count of the last reply. Both stay 0 until the first reply arrives, so
     * a pull up before then only ends the refresh.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Set by transfer and read back in onActivityResult, since the picker's reply carries only the
     * chosen user.
     */
    private long transferId;
    private Long transferOwnerId;

    @Override
    protected int getLayoutResID() {
        return R.layout.market_active_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopbarTitle().setText(R.string.market_activity);
        setTvLeft(R.string.back, 0);
        presenter = new MarketActiveListPresenter(this);
        // Starts with no rows; they arrive through loadComplete. It uses listView, so findView
        // must already have assigned it.
        adapter = new MarketActiveListAdapter(this, new ArrayList<MarketActInfo>(), listView, SORT, getWindow());
        adapter.setItemCliclListener(new SwipeLayoutAdapter.ItemClickListener<MarketActInfo>() {
            @Override
            public void onItemClick(View contentView, MarketActInfo data, int position) {
                // Passes the id as text, together with the activity's needApply flag and
                // chargeMode, to the sign-up screen.
                startActivity(new Intent(MarketActiveListActivity.this, MarketActSignUpActivity.class)
                        .putExtra("activityId", String.valueOf(data.getId())).putExtra("needApply", data.isNeedApply())
                        .putExtra("chargeMode", data.getChargeMode()));
            }

            @Override
            public void onItemLongClick(View contentView, MarketActInfo data, int position) {
            }
        });
        listView.setAdapter(adapter);
        reload();
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.market_list);
        listView.setDefaultEmptyView();
        listView.showDataView();
        // BOTH lets the list be pulled down to reload page 1 and pulled up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after page 2 of 3 a pull up asks for page 3; after page 3 of 3 it
                // only ends the pull indicator.
                if (currentPage < totalPages) {
                    presenter.loadData(currentPage + 1, SORT);
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /** Hands the activity to a colleague other than its owner, who is picked first. */
    public void transfer(Long ownerId, long id) {
        transferId = id;
        transferOwnerId = ownerId;
        startActivityForResult(new Intent(this, ChooseCharacterActivity.class), REQUEST_TRANSFER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or edit changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TRANSFER) {
            ApproverBean user = (ApproverBean) data.getSerializableExtra("user");
            // Picking the current owner only shows a toast. transferOwnerId is a boxed Long, so a
            // null owner never matches and the transfer goes ahead.
            if (user.getUserId().equals(transferOwnerId)) {
                Utils.showToast(R.string.market_same_owner);
            } else {
                presenter.transfer(transferId, user.getUserId());
            }
        } else if (requestCode == MarketActiveListPresenter.REQUEST_EDIT) {
            // Returning from an edit refetches page 1, which replaces all rows.
            reload();
        }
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
        listView.onRefreshComplete();
        // A first page (1 or lower) replaces the rows, and any later page is appended; for
        // example, page 2 adds its items after those of page 1.
        if (data.getCurrentPage() <= 1) {
            adapter.clearData();
        }
        adapter.addData(data.getItems());
        currentPage = data.getCurrentPage();
        totalPages = data.getTotalPages();
        // Chooses between the empty text and the rows now that the adapter holds the new data.
        loadNotData();
    }

    @Override
    public void loadNotData() {
        // Posted to the list's queue, so the count is read after the work currently running on the
        // UI thread.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getCount() == 0) {
                    listView.setEmptyText(getString(R.string.common_no_data_tips));
                } else {
                    listView.showDataView();
                }
            }
        });
    }

    @Override
    public void reload() {
        // Always page 1; loadComplete clears the rows when that page arrives.
        presenter.loadData(1, SORT);
    }

    /** The approval form arrived: the activity the user confirmed goes to approval. */
    @Override
    public void onEditDocumentInfos(List<FormTemplateItem> items) {
        // The form items are not read; the id is the one the adapter holds as its current
        // submission.
        presenter.submitApproval(adapter.getCurrentSummitApprovalMarketId());
    }
}
