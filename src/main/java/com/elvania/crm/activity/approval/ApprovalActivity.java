/*
 * Shows the first page of the user's approval documents in a pull-to-refresh list and opens a
 * tapped document's detail. The documents list is shared: load clears and refills it,
 * DocumentAdapter draws from it, and the click handler indexes it by position. load runs at
 * creation, on each pull, and whenever the detail screen comes back with RESULT_OK, which that
 * screen sets after every successful action.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.AprovalDocumentBean;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The approval documents the user applied for, has to approve or handle, or is copied on, reached
 * from the work tab. A tap opens the document; coming back reloads the list.
 */
public class ApprovalActivity extends CommonActivity {

    private PullToRefreshListView listView;
    /**
     * Owned here and handed to the adapter; it is only ever cleared and refilled, never replaced,
     * so the adapter always sees the current rows.
     */
    private final List<AprovalDocumentBean> documents = new ArrayList<AprovalDocumentBean>();
    /**
     * Field initialisers run in order, so documents is already assigned when this adapter's
     * constructor passes it to the base adapter.
     */
    private final DocumentAdapter adapter = new DocumentAdapter();

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopbarTitle().setText(R.string.work_approve);
        setTvLeft(R.string.back, 0);
        load();
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.approval_list);
        // Starts on the data view; load switches to the empty text if the page brings no
        // documents.
        listView.setDefaultEmptyView();
        listView.showDataView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ApprovalActivity.this, ApprovalDetailActivity.class);
                // Rows map to documents by position, so the detail opens on the tapped document's
                // id.
                intent.putExtra("intent_param_document_id", documents.get(position).getId());
                // The request code is not checked on return; any RESULT_OK reloads.
                startActivityForResult(intent, 1);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                load();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            load();
        }
    }

    private void load() {
        Map<String, String> params = new HashMap<String, String>();
        // Only page 1 is ever requested, so the list holds at most the first page.
        params.put("curpage", "1");
        HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<AprovalDocumentBean>>>() {}.getType(),
                R.string.action_approval_list, params, new SubRequestCallback<PageList<AprovalDocumentBean>>() {
                    @Override
                    public void success(PageList<AprovalDocumentBean> page) {
                        // Each of the three callbacks ends the refresh, so the spinner stops
                        // whatever the outcome.
                        listView.onRefreshComplete();
                        documents.clear();
                        // A page whose items are null counts as empty.
                        if (page.getItems() != null) {
                            documents.addAll(page.getItems());
                        }
                        adapter.notifyDataSetChanged();
                        // An empty result shows the no-data text in place of the rows.
                        if (documents.isEmpty()) {
                            listView.setEmptyText(getString(R.string.common_no_data_tips));
                        } else {
                            listView.showDataView();
                        }
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        listView.onRefreshComplete();
                        Utils.showToast(errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listView.onRefreshComplete();
                        Utils.showToast(R.string.network_error);
                    }
                }, false);
    }

    /**
     * Row adapter that reads from documents and fills the name, applicant and state of each row.
     */
    private class DocumentAdapter extends BaseListAdapter<AprovalDocumentBean> {
        DocumentAdapter() {
            super(ApprovalActivity.this, documents);
        }

        @Override
        public int getItemResource() {
            return R.layout.approval_list_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // Each row's views are looked up through the holder by id.
            AprovalDocumentBean document = getItem(position);
            ((TextView) holder.getView(R.id.approval_item_name)).setText(document.getName());
            ((TextView) holder.getView(R.id.approval_item_applicant)).setText(document.getDisplayName());
            ((TextView) holder.getView(R.id.approval_item_state)).setText(document.getStateDes());
            return convertView;
        }
    }
}
