/*
 * Filters a list handed over by another screen, or hands the typed text to a server lead search.
 * findView chooses the source: the lead path swaps in a pull-to-refresh list driven by a
 * BaseSearchUtil, the user-filter path reads all users and the already-picked ones from extras,
 * and the call path takes its data from the calling call-history screen. Every text change goes
 * through filter, which either forwards the key to the helper or rebuilds the rows together with
 * the parallel shown list. A tapped position therefore indexes shown directly, and in user-filter
 * mode the picked list is re-sent as this screen's result after each change.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.Trail.TrailSearchActivity;
import com.elvania.crm.activity.call.CallHistoryMainActivity;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the rows of the screen named by the extra callingActivity: the rows whose name holds
 * the typed text, case aside. On the call screen (search_type 10003 colleagues, 30002 phone
 * contacts) a tapped row is called. With extra search_type SEARCH_TRAIL it searches the leads on
 * the server instead (TrailSearchActivity; isFromNewTrail, marketActId and type for a marketing
 * activity's leads), page by page, a tapped lead opening its home page.
 */
public class SearchActivity extends CommonNoTopBarActivity implements AdapterView.OnItemClickListener {

    /**
     * The unfiltered items: the users from the extra, or the call-history screen's filter data
     * set; it stays null when neither applies, and then no rows ever show.
     */
    private List<?> dataSet;
    /**
     * The items matching the current key, in the same order as the adapter's rows, so onItemClick
     * can map a position to its item; it is cleared on each local filter.
     */
    private final List<Object> shown = new ArrayList<Object>();
    private ListView listView;

    /**
     * The search_type value that switches this screen to the server lead search; TrailListActivity
     * sends it.
     */
    public static final int SEARCH_TRAIL = 20001;
    /** The statistics' user filter: search_old_data the users, sel_data those picked; a tap picks or unpicks. */
    public static final int SEARCH_MANAGE_USER = 10008;
    /**
     * Non-null only in user-filter mode; filter and onItemClick test it for null to tell that mode
     * from the call mode.
     */
    private ArrayList<ManageUser> picked;
    /**
     * The last key typed, kept so a pick toggle can refilter with the same text and redraw the
     * check marks.
     */
    private String key;
    /**
     * Set only on the lead path; while it is non-null, filter and onActivityResult delegate to it
     * instead of using the local list.
     */
    private BaseSearchUtil searchUtil;
    /**
     * Registered only in initTrailSearch, so searchUtil is already set when it fires; the removed
     * leads are dropped from the results and this screen's result becomes RESULT_OK.
     */
    private final BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            searchUtil.doRemove(intent.getExtras());
            SearchActivity.this.setResult(RESULT_OK);
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.search;
    }

    @Override
    protected void findView() {
        listView = (ListView) findViewById(R.id.search_list);
        // The lead search returns early, so none of the local-list setup below runs.
        if (getIntent().getIntExtra("search_type", 0) == SEARCH_TRAIL) {
            initTrailSearch();
            return;
        }
        if (getIntent().getIntExtra("search_type", 0) == SEARCH_MANAGE_USER) {
            // The user-filter path; a null sel_data counts as nothing picked.
            dataSet = (List<?>) getIntent().getSerializableExtra("search_old_data");
            List<?> sel = (List<?>) getIntent().getSerializableExtra("sel_data");
            picked = new ArrayList<ManageUser>();
            for (Object user : sel == null ? new ArrayList<Object>() : sel) {
                picked.add((ManageUser) user);
            }
            // The result is set before any tap, so the caller gets the unchanged picked list back
            // even if the user leaves without touching a row.
            setResult(RESULT_OK, new Intent().putExtra("data", picked));
        }
        // callingActivity names an activity that the application looks up; only a
        // CallHistoryMainActivity supplies data, and otherwise dataSet keeps what the user-filter
        // path set, or null.
        Activity caller = MainApplication.getInstance().getActivity(getIntent().getStringExtra("callingActivity"));
        if (caller instanceof CallHistoryMainActivity) {
            dataSet = ((CallHistoryMainActivity) caller).getSearchTab().getFilterDataSet();
        }
        // Runs the first filter with no key, so an adapter is in place before anything is typed.
        filter(null);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(this);
        ((XClearEditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters with the whole text; in lead mode each change reaches
                // searchUtil.doSearch.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initTrailSearch() {
        // Lead mode hides the plain list and shows the pull-to-refresh list, which the helper
        // fills.
        listView.setVisibility(View.GONE);
        PullToRefreshListView trailList = (PullToRefreshListView) findViewById(R.id.search_trail_list);
        trailList.setVisibility(View.VISIBLE);
        searchUtil = new TrailSearchActivity(this, trailList, preferces.getLogin().getEmployeeId(),
                new SwipeLayoutAdapter.ItemClickListener<TrailInfo>() {
                    @Override
                    public void onItemClick(View contentView, TrailInfo data, int position) {
                        // Reads the searchUtil field only when a tap arrives, by which time the
                        // assignment on this statement has finished.
                        searchUtil.onItemClick(position);
                    }

                    @Override
                    public void onItemLongClick(View contentView, TrailInfo data, int position) {
                    }
                });
        trailList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                searchUtil.onPullDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                searchUtil.onPullUpToRefresh();
            }
        });
        // A marketing activity's leads: its id and type, plus this window, go to the helper.
        if (getIntent().getBooleanExtra("isFromNewTrail", false)) {
            searchUtil.setMarketParams(true, getIntent().getStringExtra("marketActId"), getIntent().getIntExtra("type", 0), getWindow());
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(removeReceiver, new IntentFilter(TrailListActivity.ACTION_TRAIL_REMOVE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lead mode reacts; an OK result lets the helper update its rows from the
        // returned extras (null when no data intent came back) and marks this screen's own result
        // OK.
        if (searchUtil != null && resultCode == RESULT_OK) {
            searchUtil.doUpdate(data == null ? null : data.getExtras());
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeReceiver);
        super.onDestroy();
    }

    /**
     * Matching is a case-insensitive substring test on the row name; for example, key "li" matches
     * "Li Wei" because "li wei" contains "li". A ManageUser is named by getDisplayName and any
     * other item by String.valueOf. A picked user's row gets "  ✓" appended, and a call row gets
     * two spaces and the phone number from numberOf.
     */
    private void filter(String key) {
        this.key = key;
        if (searchUtil != null) {
            searchUtil.doSearch(key);
            return;
        }
        shown.clear();
        List<String> rows = new ArrayList<String>();
        if (dataSet != null && StringUtils.hasLength(key)) {
            for (Object item : dataSet) {
                String name = item instanceof ManageUser ? ((ManageUser) item).getDisplayName() : String.valueOf(item);
                if (name.toLowerCase().contains(key.toLowerCase())) {
                    shown.add(item);
                    // picked.contains depends on ManageUser's equals to recognise a user from the
                    // extras.
                    rows.add(picked != null ? name + (picked.contains(item) ? "  ✓" : "") : name + "  " + numberOf(item));
                }
            }
        }
        // A fresh adapter is set on every pass rather than updating the old one.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private static String numberOf(Object item) {
        // Anything that is not an Employee is cast to CallContact, so the call-mode data set must
        // hold only these two types.
        return item instanceof Employee ? CallUtil.getEmpPhone((Employee) item) : ((CallContact) item).getPhone();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (picked != null) {
            ManageUser user = (ManageUser) shown.get(position);
            // Toggle: remove returns false when the user was not picked, and only then is the user
            // added.
            if (!picked.remove(user)) {
                picked.add(user);
            }
            setResult(RESULT_OK, new Intent().putExtra("data", picked));
            // Refilters with the same key so the tapped row's check mark changes at once.
            filter(key);
            return;
        }
        String phone = numberOf(shown.get(position));
        // A row without a number is ignored instead of dialled.
        if (StringUtils.hasLength(phone)) {
            PhoneUtils.callHbyPhone(this, phone);
        }
    }
}
