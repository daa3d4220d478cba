/*
 * Lets the user pick one commit-time range for a count filter. On activity creation, seven fixed
 * SortItems with ids 0 to 6 are shown, with either the item given through setSelData or the first
 * item preselected. Tapping a row only changes the adapter's selection. Confirming takes that
 * item; for id 6 it first copies the adapter's custom start and end times into the item, then
 * sends it in a bundle to the ChangeFilterFragmentLister with code 1003.
 */
package com.elvania.crm.fragment.Count;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.adapter.Count.CountSortTimeAdapter;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;

import java.util.ArrayList;
import java.util.List;

public class CountTimeFragment extends CommonFragment implements View.OnClickListener {
    private ListView listView;
    private TextView typeName;
    private List<SortItem> sortItems;
    private CountSortTimeAdapter adapter;
    private ChangeFilterFragmentLister changeFilterFragmentLister;

    /**
     * Preselection read only in initData, so it must be set before the activity is created; null
     * falls back to the first item.
     */
    private SortItem selSortItem;

    private TextView mCancelTv;

    private TextView mSureTv;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // Must run before the adapter is built, because the adapter receives sortItems.
        initSortData();
        adapter = new CountSortTimeAdapter(getActivity(), sortItems,getFragmentManager());
        if (selSortItem == null) {
            // With no preselection the item with id 0 at index 0 is selected.
            adapter.setSelItem(sortItems.get(0));
        } else {
            adapter.setSelItem(selSortItem);
        }
        listView.setAdapter(adapter);
        typeName.setText(getResources().getString(R.string.count_commit_time));
        mCancelTv.setText(getResources().getString(R.string.cancel));
    }

    private void initSortData() {
        // Each item's id equals its index, and id 6 is the custom range that onClick handles
        // specially.
        sortItems = new ArrayList<SortItem>();
        sortItems.add(new SortItem(getString(R.string.date_today), 0L));// 今天
        sortItems.add(new SortItem(getString(R.string.date_yesterday), 1L));// 昨天
        sortItems.add(new SortItem(getString(R.string.date_this_week), 2L));// 本周
        sortItems.add(new SortItem(getString(R.string.date_last_week), 3L));// 上周
        sortItems.add(new SortItem(getString(R.string.date_this_month), 4L));// 本月
        sortItems.add(new SortItem(getString(R.string.date_last_month), 5L));// 上月
        sortItems.add(new SortItem(getString(R.string.date_custom), 6L));// 自定义
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.count_active_type_fragment;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        listView = (ListView) contentView.findViewById(R.id.count_active_type_frag_listview);
        typeName = (TextView) contentView.findViewById(R.id.count_active_type_frag_type_name);
        mCancelTv = (TextView) contentView.findViewById(R.id.count_filter_reset);
        mCancelTv.setVisibility(View.GONE);
        mSureTv = (TextView) contentView.findViewById(R.id.count_filter_sure);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mSureTv.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Nothing is sent to the listener until the confirm button is pressed.
                adapter.setSelItem(adapter.getItem(position));
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    public void setChangeFilterFragmentLister(ChangeFilterFragmentLister changeFilterFragmentLister) {
        this.changeFilterFragmentLister = changeFilterFragmentLister;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.count_filter_reset:
                changeFilterFragmentLister.cancel();
                break;
            case R.id.count_filter_sure:
                SortItem sortItem = adapter.getSelSortItem();
                // Custom range: validate and store the chosen dates
                if (sortItem.getId() == 6) {
                    String startTime = adapter.getStartTime();
                    String endTime = adapter.getEndTime();
                    // The order check runs only when startTime is non-null and differs from
                    // endTime as a string, so equal dates pass. Example: if the start is later
                    // than the end, a toast shows and nothing is sent.
                    if (startTime != null && !startTime.equals(endTime)) {
                        if (adapter.getStartTimeL() > adapter.getEndTimeL()) {
                            showToast(R.string.count_filter_time_error);
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                    }
                    // The dates are copied even when the check was skipped. This mutates the same
                    // SortItem instance held in sortItems and the adapter, and its label becomes
                    // the two date strings joined by a separator character.
                    sortItem.setStartDate(adapter.getStartTimeL());
                    sortItem.setEndDate(adapter.getEndTimeL());
                    sortItem.setLabel(startTime + "至" + endTime);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data_list", sortItem);
                // The chosen item travels under the key "data_list", the same key the other filter
                // fragments use.
                changeFilterFragmentLister.sure(1003, bundle);
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setSelData(SortItem selSortItem) {
        this.selSortItem = selSortItem;
    }
}
