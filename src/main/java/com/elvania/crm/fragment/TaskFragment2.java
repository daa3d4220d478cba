package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * A paged task list: the tasks under parentId (0: the top-level ones), a page per pull, a row tap
 * opening the task. Subclasses name another action and its params.
 */
public class TaskFragment2 extends CommonFragment {

    protected long parentId;
    protected PullToRefreshListView listView;
    private final List<ScheduleTask> tasks = new ArrayList<ScheduleTask>();
    private TaskAdapter adapter;
    private int currentPage;
    private int totalPages;

    @Override
    protected int getLayoutResID() {
        return R.layout.task_list_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCurrentType();
        loadData(true);
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.task_list);
        listView.setDefaultEmptyView();
        listView.showDataView();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                intent.putExtra("id", tasks.get(position).getId());
                // a record's task list (RelatedTaskFragment) names the record's module
                intent.putExtra("module", getArguments() == null ? null : getArguments().getString("module"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<android.widget.ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
                if (currentPage < totalPages) {
                    loadData(false);
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /** Sets what the list shows in the top bar. */
    protected void setCurrentType() {
        getTopbarTitle().setText(R.string.work_task);
    }

    protected int getAction() {
        return R.string.action_task_list;
    }

    /** The first page on a refresh, else the next one. */
    public Map<String, String> getFieldParams(boolean refresh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("curpage", String.valueOf(refresh ? 1 : currentPage + 1));
        params.put("parentId", String.valueOf(parentId));
        return params;
    }

    public List<NameValuePair> getParams(boolean refresh) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : getFieldParams(refresh).entrySet()) {
            params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return params;
    }

    protected void tipsNoData() {
        listView.setEmptyText(getString(R.string.common_no_data_tips));
    }

    protected void showToast(int resId) {
        Utils.showToast(resId);
    }

    private void loadData(final boolean refresh) {
        HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<ScheduleTask>>>() {}.getType(),
                getAction(), getFieldParams(refresh), new SubRequestCallback<PageList<ScheduleTask>>() {
                    @Override
                    public void success(PageList<ScheduleTask> page) {
                        listView.onRefreshComplete();
                        if (refresh) {
                            tasks.clear();
                        }
                        if (page != null && page.getItems() != null) {
                            tasks.addAll(page.getItems());
                            currentPage = page.getCurrentPage();
                            totalPages = page.getTotalPages();
                        }
                        adapter.notifyDataSetChanged();
                        if (tasks.isEmpty()) {
                            tipsNoData();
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
                        showToast(R.string.network_error);
                    }
                }, false);
    }

    private class TaskAdapter extends BaseListAdapter<ScheduleTask> {
        TaskAdapter() {
            super(getActivity(), tasks);
        }

        @Override
        public int getItemResource() {
            return R.layout.task_list_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            ScheduleTask task = getItem(position);
            ((TextView) holder.getView(R.id.task_item_title)).setText(task.getTitle());
            ((TextView) holder.getView(R.id.task_item_owner)).setText(task.getOwnerName());
            ((TextView) holder.getView(R.id.task_item_status)).setText(task.getStatusVal());
            return convertView;
        }
    }
}
