/*
 * Shows a paged customer list for one list type: normal, nearby, favourites, high seas or a
 * marketing activity. loadPage builds the request from the type, the page number, the checked
 * sort, the picked filters, the optional activity id and, for the nearby list, the last GPS fix.
 * PageCallback then fills the shared customers list and adapter. On the high-seas list, a long tap
 * starts a selection. The batch bar then runs claim, allocate or move on the selected rows, and
 * rows that were processed are removed. A tag broadcast, a change of sort or filter, and any OK
 * result from an opened page each reload from page 1.
 */
package com.elvania.crm.activity.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.retrofit.callback.PageCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.customer.CustomerDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
import com.elvania.crm.widget.customer.FilterAndSortView;
import com.elvania.crm.widget.customer.GridViewDialogFragment;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * A customer list: the user's customers, the high seas, those nearby, the favourites, or those of
 * a marketing activity (extra listType, with activityId and is_from_market), paged, sorted and
 * filtered. A long tap on a high-seas row starts picking rows for a batch claim, allocation or move.
 * The list reloads when the tags are changed (TagManagerActivity's broadcast).
 */
public class CustomerListActivity extends CommonActivity implements SwipeLayoutAdapter.ItemClickListener<Customer>,
        FilterAndSortView.OnChooseListener, FilterAndSortView.OnDismissListener, HighSeasCusomerOperation.OnOperatedListener {

    /**
     * listType indexes both this array and TITLES, so it must be between 0 and 4, and the two
     * orders must match.
     */
    static final String[] TYPE_NAMES = {"normal", "nearby", "collection", "highseas", "market"};
    private static final int[] TITLES = {R.string.customer_list_normal, R.string.customer_list_nearby,
            R.string.customer_list_collection, R.string.customer_list_highseas, R.string.customer_list_market};
    /**
     * Indexed by the sort position: created date gives 1, updated date gives 0, and last contact
     * date gives 2. The result is passed to the adapter.
     */
    private static final int[] TIME_TYPES = {1, 0, 2};

    private int listType;
    /**
     * 0 means no marketing activity. Only a positive value is sent with the request.
     */
    private long activityId;
    private Long employeeId;
    private PullToRefreshListView listView;
    private CustomerListAdapter adapter;
    private final List<Customer> customers = new ArrayList<Customer>();
    private FilterAndSortView filterAndSortView;
    private List<SortItem> sortItems;
    private List<FilterItem> filterItems;
    private HighSeasCusomerOperation operation;
    private View batchBar;
    /**
     * The last page number the server reported. A pull-up asks for the page after it.
     */
    private int currentPage;
    /**
     * Reloads from page 1 on the local broadcast "com.action.customer_tag_refresh". It is
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver tagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPage(true);
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_list;
    }

    @Override
    protected void findView() {
        super.findView();
        listType = getIntent().getIntExtra("listType", CustomerListAdapter.TYPE_NORMAL);
        activityId = getIntent().getLongExtra("activityId", 0L);
        // Assumes a stored login. A null login would throw here.
        employeeId = preferces.getLogin().getEmployeeId();
        topbarTitle.setText(TITLES[listType]);
        setTvLeft(R.string.back, 0);
        listView = (PullToRefreshListView) findViewById(R.id.customer_list);
        filterAndSortView = (FilterAndSortView) findViewById(R.id.customer_filter_sort);
        batchBar = findViewById(R.id.customer_batch_bar);
        adapter = new CustomerListAdapter(this, customers, this, employeeId);
        adapter.setListType(listType);
        adapter.setActivityId(activityId);
        adapter.setIsFromMarket(getIntent().getBooleanExtra("is_from_market", false));
        operation = new HighSeasCusomerOperation(this, employeeId, this);
        adapter.setHighSeasCusomerOperation(operation);
        listView.setAdapter(adapter);
        String[] sortNames = getResources().getStringArray(R.array.customer_sort_names);
        // Created date starts as the checked sort, so the first request is sorted by it.
        sortItems = Arrays.asList(new SortItem(sortNames[0], "createdDate", true),
                new SortItem(sortNames[1], "updatedDate", false), new SortItem(sortNames[2], "lastContactDate", false));
        // The filter groups start out empty. They are filled when loadFilters returns.
        filterAndSortView.setData(sortItems, new ArrayList<FilterItem>());
        loadFilters();
        loadPage(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(tagReceiver, new IntentFilter("com.action.customer_tag_refresh"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tagReceiver);
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();
        filterAndSortView.setOnChooseListener(this);
        filterAndSortView.setOnDismissListener(this);
        // Pulling down replaces the list with page 1. Pulling up asks for the next page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<android.widget.ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
                loadPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
                loadPage(false);
            }
        });
        findViewById(R.id.customer_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterAndSortView.showOrDismissSortList();
            }
        });
        findViewById(R.id.customer_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterAndSortView.showOrDismissFilterView();
            }
        });
        findViewById(R.id.customer_batch_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSelect();
            }
        });
        findViewById(R.id.customer_batch_ops).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatchOperations();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /** The list's filter groups, as the server defines them for customers. */
    private void loadFilters() {
        // Errors are ignored, so a failed load leaves the filter view with no groups. filterItems
        // stays null in that case, which filtersJson treats as nothing picked.
        HttpRequestProxy.getInstance().request(new TypeToken<List<FilterItem>>() {
        }.getType(), R.string.action_customer_filters, new HashMap<String, String>(), new SubRequestCallback<List<FilterItem>>() {
            @Override
            public void success(List<FilterItem> items) {
                filterItems = items;
                filterAndSortView.updateData(filterItems);
            }

            @Override
            public void responseError(int code, String msg) {
            }

            @Override
            public void serverFailure(RetrofitError error) {
            }
        }, false);
    }

    private void loadPage(final boolean refresh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", TYPE_NAMES[listType]);
        // For example, after page 3 has loaded, a pull-up sends curpage=4. A refresh always sends
        // 1.
        params.put("curpage", String.valueOf(refresh ? 1 : currentPage + 1));
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // If more than one item were checked, the last one would win, because each put replaces
        // the earlier value.
        for (SortItem item : sortItems) {
            if (item.isChecked()) {
                params.put("sort", item.getField());
            }
        }
        String filters = filtersJson();
        // Without picked filters, the parameter is left out rather than sent empty.
        if (filters != null) {
            params.put("filters", filters);
        }
        if (activityId > 0) {
            params.put("activityId", String.valueOf(activityId));
        }
        if (listType == CustomerListAdapter.TYPE_NEARBY) {
            Location location = null;
            // Without location permission, getLastKnownLocation throws SecurityException. The list
            // then loads without coordinates.
            try {
                location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                // no location allowed: the nearby customers come unsorted
            }
            // With no GPS fix yet, lat and lng are left out as well.
            if (location != null) {
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));
            }
        }
        listView.showLoading(null);
        HttpRequestProxy.getInstance().request(new TypeToken<PageList<Customer>>() {
        }.getType(), R.string.action_customer_list, params, new PageCallback<Customer>(listView, customers, adapter, refresh) {
            @Override
            protected void onRefresh() {
                // Selection is tracked by row position, so it is cleared before page 1 replaces
                // the rows those positions referred to.
                endSelect();
            }

            @Override
            protected void onPage(PageList<Customer> page) {
                // The page number comes from the server rather than being counted locally, so the
                // next pull-up follows what was actually returned.
                currentPage = page.getCurrentPage();
                keep(page.getItems());
            }
        }, false);
    }

    /** The picked filter values as {"field": [values]}; null when none is picked. */
    private String filtersJson() {
        // Values are grouped by field. For example, checked values A and B in group "level" give
        // {"level":["A","B"]}.
        Map<String, List<String>> picked = new HashMap<String, List<String>>();
        if (filterItems != null) {
            for (FilterItem item : filterItems) {
                for (FilterItemValue value : item.getItems()) {
                    if (value.isChecked()) {
                        if (!picked.containsKey(item.getField())) {
                            picked.put(item.getField(), new ArrayList<String>());
                        }
                        picked.get(item.getField()).add(value.getValue());
                    }
                }
            }
        }
        // Returning null means loadPage sends no filters parameter.
        return picked.isEmpty() ? null : new Gson().toJson(picked);
    }

    /** Keeps the listed customers in the local database. */
    private void keep(List<Customer> page) {
        // A database error is only logged. The customers are still shown.
        try {
            CustomerDaoImpl dao = DBHelper.getInstance().getDao(Customer.class);
            for (Customer customer : page) {
                dao.createOrUpdate(customer);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    @Override
    public void onItemClick(View contentView, Customer data, int position) {
        // While the batch bar is showing, a tap toggles the row's check instead of opening the
        // customer.
        if (listType == CustomerListAdapter.TYPE_HIGHSEAS && batchBar.getVisibility() == View.VISIBLE) {
            adapter.setItemChecked(position, !adapter.isChecked(position));
            return;
        }
        Intent intent = new Intent(this, CustomerHomePageActivity.class);
        intent.putExtra("custId", String.valueOf(data.getId()));
        intent.putExtra("custName", data.getName());
        // Tells the home page to use the high-seas module when opened from that list.
        intent.putExtra("highSea", listType == CustomerListAdapter.TYPE_HIGHSEAS);
        if (data.getTags() != null) {
            intent.putExtra("tags", (Serializable) data.getTags());
        }
        // An OK result from request 40003 triggers the reload in onActivityResult.
        startActivityForResult(intent, 40003);
    }

    @Override
    public void onItemLongClick(View contentView, Customer data, int position) {
        // Selection starts only on the high-seas list. On the other lists, a long tap does
        // nothing.
        if (listType == CustomerListAdapter.TYPE_HIGHSEAS) {
            adapter.setSelectMode(true);
            adapter.setItemChecked(position, true);
            batchBar.setVisibility(View.VISIBLE);
        }
    }

    private void endSelect() {
        // Every checked position is cleared before select mode ends, so the next selection starts
        // empty.
        for (int i = 0; i < customers.size(); i++) {
            if (adapter.isChecked(i)) {
                adapter.setItemChecked(i, false);
            }
        }
        adapter.setSelectMode(false);
        batchBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** The batch steps for the picked rows, in a grid dialog. */
    private void showBatchOperations() {
        // The selection is captured when the dialog opens, so the chosen operation acts on these
        // rows.
        final List<Customer> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            Utils.showToast(R.string.customer_batch_none);
            return;
        }
        final GridViewDialogFragment dialog = GridViewDialogFragment.newInstance();
        dialog.setAdapter(new ArrayAdapter<String>(this, R.layout.customer_dialog_item,
                getResources().getStringArray(R.array.highSea_customer_operations)));
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismissAllowingStateLoss();
                // Matched by position to the operations array: 0 is receive and claims, 1 is
                // assignment and allocates, 2 is move.
                String[] privileges = {"receive", "assignment", "move"};
                if (!DataUtils.isPrivileged("CustomerPool", privileges[position], employeeId)) {
                    Utils.showNoPrivilegesTips();
                } else if (position == 0) {
                    // A claim runs at once. Allocation and move go through confirmOperation first.
                    operation.operation(HighSeasCusomerOperation.CLAIM, selected);
                } else {
                    operation.confirmOperation(position == 1 ? HighSeasCusomerOperation.ALLOCATE : HighSeasCusomerOperation.MOVE, selected);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "operations");
    }

    @Override
    public void onOperated(int type, List<Customer> done) {
        // Leaves select mode and drops the processed customers from the list without asking the
        // server again.
        endSelect();
        customers.removeAll(done);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClickListener(int position, SortItem sortItem) {
        // The chosen sort's time type goes to the adapter, then the list reloads from page 1 with
        // the new sort.
        adapter.setTimeType(TIME_TYPES[position]);
        loadPage(true);
    }

    @Override
    public void onFilterClickListener(List<FilterItem> items) {
        // The items argument is not read. filtersJson takes the check state from filterItems, the
        // groups handed to the view in loadFilters.
        loadPage(true);
    }

    @Override
    public void onDismiss(FilterAndSortView parent, int index) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, such as an edit on the home page, reloads the list from page 1.
        if (resultCode == RESULT_OK) {
            loadPage(true);
        }
    }
}
