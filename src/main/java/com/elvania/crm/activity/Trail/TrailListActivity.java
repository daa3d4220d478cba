/*
 * Paged list of the employee's leads kept in trails, which the adapter and PageCallback share.
 * loadPage(true) asks for page 1 and clears the batch selection, loadPage(false) asks for the page
 * after currentPage, and onPage stores the page number the server reports. One receiver handles
 * both the lead-removal broadcast and the tag refresh. Batch transfer and delete go through
 * TrailRequestUtil, which reports back through handler messages, and each success ends in remove.
 * Any OK result from an opened lead page reloads from page 1.
 */
package com.elvania.crm.activity.Trail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.adapter.trail.TrailListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.data.model.trail.TrailMemberInfo;
import com.elvania.crm.retrofit.callback.PageCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.trail.TrailRequestUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.MemberPickDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The user's leads, paged. A long tap starts picking leads to transfer or delete together; a lead
 * deleted anywhere is taken off the list when its removal is broadcast, and the list reloads when the
 * tags are changed (TagManagerActivity's broadcast).
 */
public class TrailListActivity extends CommonActivity implements SwipeLayoutAdapter.ItemClickListener<TrailInfo> {

    /**
     * Sent by TrailHomePageActivity and received here and in SearchActivity; KEY_TRAIL carries a
     * serializable list of TrailInfo.
     */
    public static final String ACTION_TRAIL_REMOVE = "com.action.trail_info_remove";
    public static final String KEY_TRAIL = "key_trail";
    /**
     * Must equal the action the tag screen broadcasts, or tag changes would not reload this list.
     */
    private static final String ACTION_TAG_REFRESH = "com.action.customer_tag_refresh";

    private Long employeeId;
    private PullToRefreshListView listView;
    private TrailListAdapter adapter;
    /**
     * Changed in place by PageCallback and remove; the adapter is told afterwards with
     * notifyDataSetChanged.
     */
    private final List<TrailInfo> trails = new ArrayList<TrailInfo>();
    private View batchBar;
    /**
     * The last page number the server reported; it is 0 before the first load, so a pull-up then
     * asks for page 1.
     */
    private int currentPage;

    private final BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            // Both actions arrive on this one receiver; a tag change reloads from page 1, and
            // every other action is handled as a removal.
            if (ACTION_TAG_REFRESH.equals(intent.getAction())) {
                loadPage(true);
                return;
            }
            remove((List<TrailInfo>) intent.getSerializableExtra(KEY_TRAIL));
        }
    };

    /**
     * Created with the activity on the main thread, so TrailRequestUtil's results are handled
     * there and may touch the views.
     */
    private final Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TrailRequestUtil.REQUEST_TRANS_TRAIL_SUCCESS:
                    // A transfer success carries the transferred leads in the message's data under
                    // TrailRequestUtil.KEY_TRAIL.
                    remove((List<TrailInfo>) msg.getData().getSerializable(TrailRequestUtil.KEY_TRAIL));
                    break;
                case TrailRequestUtil.REQUEST_TRANS_DEL_SUCCESS:
                    Utils.showToast(R.string.trail_del_success);
                    // A delete success carries no leads, so the adapter's selection is read when
                    // the message arrives and is removed.
                    remove(adapter.getSelectedItems());
                    break;
                case TrailRequestUtil.REQUEST_TRANS_TRAIL_FAILED:
                    Utils.showToast(R.string.trail_tip_transfer_fail);
                    break;
                case TrailRequestUtil.REQUEST_TRANS_DEL_FAILED:
                    Utils.showToast(R.string.trail_del_fail);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.trail_list;
    }

    @Override
    protected void findView() {
        super.findView();
        employeeId = preferces.getLogin().getEmployeeId();
        topbarTitle.setText(R.string.menu_trail);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.search);
        listView = (PullToRefreshListView) findViewById(R.id.trail_list);
        batchBar = findViewById(R.id.trail_batch_bar);
        adapter = new TrailListAdapter(this, trails, this, employeeId);
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter(ACTION_TRAIL_REMOVE);
        filter.addAction(ACTION_TAG_REFRESH);
        // Registered for both actions here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(removeReceiver, filter);
        loadPage(true);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(false);
            }
        });
        findViewById(R.id.trail_batch_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transfer();
            }
        });
        findViewById(R.id.trail_batch_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        findViewById(R.id.trail_batch_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSelect();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /** The lead search. */
    @Override
    protected void onTvRightNextClick() {
        startActivity(new Intent(this, SearchActivity.class).putExtra("search_type", SearchActivity.SEARCH_TRAIL));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeReceiver);
        super.onDestroy();
    }

    private void loadPage(final boolean refresh) {
        Map<String, String> params = new HashMap<String, String>();
        // For example, after page 3 has loaded, a pull-up asks for page 4, while a refresh always
        // asks for page 1.
        params.put("curpage", String.valueOf(refresh ? 1 : currentPage + 1));
        // The logged-in employee is sent both as the owner filter and as CONSTANT_OWNERID.
        params.put("owner", String.valueOf(employeeId));
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        listView.showLoading(null);
        HttpRequestProxy.getInstance().request(new TypeToken<PageList<TrailInfo>>() {
        }.getType(), R.string.action_trail_list, params, new PageCallback<TrailInfo>(listView, trails, adapter, refresh) {
            @Override
            protected void onRefresh() {
                // A refresh replaces the rows, so any selection that points at the old positions
                // is cleared.
                endSelect();
            }

            @Override
            protected void onPage(PageList<TrailInfo> page) {
                // Records the server's page number, not a local count, so the next pull-up
                // continues from it.
                currentPage = page.getCurrentPage();
            }
        }, false);
    }

    /** Takes the leads (matched by id) off the list. */
    private void remove(List<TrailInfo> removed) {
        // Runs even when removed is null, so a failed or empty removal still ends the batch
        // selection.
        endSelect();
        if (removed != null) {
            for (TrailInfo gone : removed) {
                // Walks backwards so removing index i doesn't shift the rows still to be checked;
                // every row with a matching id goes, duplicates included.
                for (int i = trails.size() - 1; i >= 0; i--) {
                    if (trails.get(i).getId().equals(gone.getId())) {
                        trails.remove(i);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void transfer() {
        // Copied up front so the dialog's callback transfers the leads that were selected when the
        // button was tapped.
        final ArrayList<TrailInfo> selected = new ArrayList<TrailInfo>(adapter.getSelectedItems());
        if (!DataUtils.isPrivileged("Leads", "transfer", employeeId)) {
            Utils.showToast("没有转移权限");
            return;
        }
        MemberPickDialog.show(this, new MemberPickDialog.OnMemberPickListener() {
            @Override
            public void onPick(TrailMemberInfo member) {
                // The picked member's userId becomes the new owner; the current employee is sent
                // alongside it.
                TrailRequestUtil.transferCustomer(TrailListActivity.this, handler, selected,
                        String.valueOf(member.getUserId()), String.valueOf(employeeId));
            }
        });
    }

    private void delete() {
        if (!DataUtils.isPrivileged("Leads", "delete", employeeId)) {
            Utils.showToast("没有删除权限");
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(getString(R.string.trail_tip_delete_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // The selection is read at the moment of confirming, not when the dialog opened.
                TrailRequestUtil.delTrail(adapter.getSelectedItems(), employeeId, handler);
            }
        });
        confirmDialog.show();
    }

    private void endSelect() {
        // Unchecks every checked row by position over the current trails, then hides the batch
        // bar.
        for (int i = 0; i < trails.size(); i++) {
            if (adapter.isChecked(i)) {
                adapter.setItemChecked(i, false);
            }
        }
        batchBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View contentView, TrailInfo data, int position) {
        Intent intent = new Intent(this, TrailHomePageActivity.class);
        // The id and name are passed as strings; the page's OK result (request 40003) reloads this
        // list.
        intent.putExtra("custId", String.valueOf(data.getId()));
        intent.putExtra("custName", String.valueOf(data.getName()));
        startActivityForResult(intent, 40003);
    }

    @Override
    public void onItemLongClick(View contentView, TrailInfo data, int position) {
        // A long tap checks its row and shows the batch bar, which begins batch selection.
        adapter.setItemChecked(position, true);
        batchBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, reloads the list from page 1.
        if (resultCode == RESULT_OK) {
            loadPage(true);
        }
    }
}
