/*
 * Shows a paged list of tasks fetched through HttpRequestProxy: a pull down reloads page 1, and a
 * pull up appends the next page until currentPage reaches totalPages. onActivityCreated runs
 * setCurrentType before the first loadData, so the filter groups exist and their saved choices are
 * read before getFieldParams turns the checked values into request params. A filter choice is
 * stored as JSON in preferences, per field and per user, and the list then reloads from page 1.
 * The tasks list is shared by the adapter, the row click handler and the load callback, and
 * getAction and getFieldParams can be overridden to change what is requested.
 */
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
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.FilterAndSortView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * A paged task list: the tasks under parentId (0: the top-level ones), a page per pull, a row tap
 * opening the task. Subclasses name another action and its params. The top-level list filters by
 * progress and priority; the choice is kept and checked again when the list opens.
 */
public class TaskFragment2 extends CommonFragment implements FilterAndSortView.OnChooseListener,
        FilterAndSortView.OnDismissListener {

    /**
     * Sent as parentId with each page request. Nothing in this class assigns it, so the long
     * default 0 is sent unless it is set from outside.
     */
    protected long parentId;
    protected PullToRefreshListView listView;
    /**
     * Backing list handed to TaskAdapter. The row click reads it by position, so it must hold
     * exactly what the adapter shows.
     */
    private final List<ScheduleTask> tasks = new ArrayList<ScheduleTask>();
    private TaskAdapter adapter;
    /**
     * currentPage and totalPages hold the page numbers from the last successful response. Both
     * start at 0, so a pull up before any page has arrived only ends the refresh, because 0 < 0 is
     * false.
     */
    private int currentPage;
    private int totalPages;
    private FilterAndSortView filterAndSortView;
    /**
     * Stays null if setCurrentType is overridden without setting it, which is why getFieldParams
     * checks it for null.
     */
    private List<FilterItem> filterItems;

    @Override
    protected int getLayoutResID() {
        return R.layout.task_list_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before loadData so the filter groups are in place when the first request's
        // params are built.
        setCurrentType();
        loadData(true);
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.task_list);
        filterAndSortView = (FilterAndSortView) contentView.findViewById(R.id.task_filter_sort);
        listView.setDefaultEmptyView();
        listView.showDataView();
        // BOTH enables pull down and pull up, and each end fires its own method in the
        // OnRefreshListener2 below.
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
                // Example: with page 2 of 3 loaded, 2 < 3, so page 3 is requested. Once
                // currentPage is 3, the pull only ends the refresh animation.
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
        setTvRightNextDraw(R.mipmap.filter_down);
        // Each group's values come from a string array, with those saved under the group's
        // preference key checked. Order matters here, because index 0 is read as progress and
        // index 1 as priority below.
        filterItems = Arrays.asList(filterItem("progress", R.string.task_progress, R.array.task_progress_values),
                filterItem("priority", R.string.task_priority, R.array.task_priority_values));
        // Hands the view the values now checked in progress and then priority, so its shown
        // selection matches the saved one.
        filterAndSortView.readSaveFilter(checked(filterItems.get(0)), checked(filterItems.get(1)), true);
        filterAndSortView.setData(new ArrayList<SortItem>(), filterItems);
        filterAndSortView.setOnChooseListener(this);
        filterAndSortView.setOnDismissListener(this);
    }

    /** A filter group of the named values, those of the saved choice checked. */
    private FilterItem filterItem(String field, int label, int names) {
        // The stored text is the JSON list written by onFilterClickListener. When nothing is
        // stored, Gson returns null and every value starts unchecked.
        List<FilterItemValue> saved = new Gson().fromJson(MainApplication.getInstance().getPreferces().get(filterKey(field)),
                new TypeToken<List<FilterItemValue>>() {}.getType());
        List<FilterItemValue> values = new ArrayList<FilterItemValue>();
        for (String name : getResources().getStringArray(names)) {
            // Name and value are the same display string, so the server receives the array's text
            // itself as the filter value.
            FilterItemValue value = new FilterItemValue(name, name);
            value.setChecked(saved != null && saved.contains(value));
            values.add(value);
        }
        return new FilterItem(field, getString(label), false, values);
    }

    private static String filterKey(String field) {
        // The key combines the field and the user id, so each user on the device keeps a separate
        // choice for each group.
        return "task_filter_" + field + "_" + DataUtils.getUserId();
    }

    private static List<FilterItemValue> checked(FilterItem item) {
        List<FilterItemValue> checked = new ArrayList<FilterItemValue>();
        for (FilterItemValue value : item.getItems()) {
            if (value.isChecked()) {
                checked.add(value);
            }
        }
        return checked;
    }

    @Override
    protected void onTvRightNextClick() {
        filterAndSortView.showOrDismissFilterView();
    }

    @Override
    public void onFilterClickListener(List<FilterItem> items) {
        for (FilterItem item : items) {
            // Every group is stored, and an empty choice is stored as an empty JSON list, so
            // clearing a filter is remembered too.
            MainApplication.getInstance().getPreferces().put(filterKey(item.getField()), new Gson().toJson(checked(item)));
        }
        // Reloads from page 1, since a new filter changes the whole result set.
        loadData(true);
    }

    @Override
    public void onItemClickListener(int position, SortItem sortItem) {
    }

    @Override
    public void onDismiss(FilterAndSortView parent, int index) {
    }

    protected int getAction() {
        return R.string.action_task_list;
    }

    /** The first page on a refresh, else the next one. */
    public Map<String, String> getFieldParams(boolean refresh) {
        Map<String, String> params = new HashMap<String, String>();
        // Example: a refresh asks for curpage 1. After page 2 has loaded, a pull up asks for 3.
        params.put("curpage", String.valueOf(refresh ? 1 : currentPage + 1));
        params.put("parentId", String.valueOf(parentId));
        if (filterItems != null) {
            for (FilterItem item : filterItems) {
                StringBuilder picked = new StringBuilder();
                for (FilterItemValue value : checked(item)) {
                    // Checked values are joined by commas with no leading separator, so values a
                    // and b give "a,b". A group with nothing checked is still sent, as an empty
                    // string.
                    picked.append(picked.length() == 0 ? "" : ",").append(value.getValue());
                }
                params.put(item.getField(), picked.toString());
            }
        }
        return params;
    }

    /**
     * Carries the same params as getFieldParams, as NameValuePairs. Their order follows the
     * HashMap, which keeps no order.
     */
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
        // The type token tells the proxy to parse a Result wrapping a PageList of tasks. The
        // callback then receives the page itself.
        HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<ScheduleTask>>>() {}.getType(),
                getAction(), getFieldParams(refresh), new SubRequestCallback<PageList<ScheduleTask>>() {
                    @Override
                    public void success(PageList<ScheduleTask> page) {
                        // The refresh indicator is ended on success and on both failure paths, so
                        // the list is not left spinning.
                        listView.onRefreshComplete();
                        if (refresh) {
                            // Only a refresh drops the old rows. A next page is appended after
                            // them.
                            tasks.clear();
                        }
                        // A null page or null item list leaves the page counters unchanged, so a
                        // later pull up asks for the same next page again.
                        if (page != null && page.getItems() != null) {
                            tasks.addAll(page.getItems());
                            currentPage = page.getCurrentPage();
                            totalPages = page.getTotalPages();
                        }
                        adapter.notifyDataSetChanged();
                        // The empty text appears only when the whole list is empty, checked after
                        // the adapter has been notified.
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
        /**
         * Shares the fragment's tasks list, so changes to it appear after notifyDataSetChanged.
         */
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
