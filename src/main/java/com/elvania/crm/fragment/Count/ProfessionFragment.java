/*
 * Lets the user pick record types, such as customer, contact, contract, lead and opportunity, or
 * an "all" entry as a count filter. initData builds a fixed list whose first entry has type -1 and
 * stands for all. It then restores the selection given through setSelData by matching types, or
 * selects the all entry when none was given. Tapping the first row selects all and sets the
 * adapter's all flag. Tapping any other row first removes the all entry if that flag is set, then
 * toggles that row. Confirming sends the selected list with code 1002.
 */
package com.elvania.crm.fragment.Count;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.adapter.Count.CountProfessionAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;

import java.util.ArrayList;
import java.util.List;

public class ProfessionFragment extends CommonFragment implements View.OnClickListener {
    private ListView listView;
    private TextView typeName;
    /**
     * Created at declaration, so it is never null; setData fills it only while it is empty, so a
     * second call adds nothing.
     */
    private List<ProfessionInfo> dataList = new ArrayList<>();
    private CountProfessionAdapter adapter;
    private ChangeFilterFragmentLister changeFilterFragmentLister;
    /**
     * Previously chosen entries from setSelData; they are matched against dataList by type only,
     * not by instance.
     */
    private List<ProfessionInfo> selDataList;
    private TextView mCancelTv;
    private TextView mSureTv;

    @Override
    protected int getLayoutResID() {
        return R.layout.count_active_type_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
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
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                ProfessionInfo professionInfo = adapter.getItem(position);
                // Position 0 is the "all" entry
                if (position == 0) {
                    // The all entry is passed to setSelectData and the all flag is set.
                    adapter.setSelectData(professionInfo);
                    adapter.setSelAll(true);
                } else {
                    // Leaving "all": the entry at index 0 is removed and the flag cleared before
                    // toggling. Example: with all selected, tapping Contact leaves only Contact
                    // selected.
                    if (adapter.isSelAll()) {
                        adapter.delSelectData(adapter.getItem(0));
                        adapter.setSelAll(false);
                    }
                    // A second tap on an already selected row removes it again.
                    if (adapter.isSelectData(professionInfo)) {
                        adapter.delSelectData(professionInfo);
                    } else {
                        adapter.addSelectData(professionInfo);
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    private void initData() {
        setData();
        adapter = new CountProfessionAdapter(getActivity(), dataList);
        if (selDataList != null && selDataList.size() > 0) {
            // Stored entries are mapped to the matching instances in dataList; if none match,
            // nothing is selected.
            List<ProfessionInfo> newSelDataList = getSelDataList(selDataList, dataList);
            if (newSelDataList != null && newSelDataList.size() > 0) {
                adapter.setSelectData(newSelDataList);
                // The flag is set only when the first match has type -1. Because getSelDataList
                // walks dataList in order and that entry sits at index 0, a stored all entry
                // always comes first.
                if (newSelDataList.get(0).getType() == -1) {
                    adapter.setSelAll(true);
                }
            }
        } else {
            // With no stored selection the all entry at index 0 is selected by default.
            adapter.setSelectData(dataList.get(0));
            adapter.setSelAll(true);
        }
        listView.setAdapter(adapter);
        typeName.setText(getResources().getString(R.string.count_profession));
        mCancelTv.setText(getResources().getString(R.string.cancel));
    }

    private void setData() {
        if (dataList == null || dataList.size() <= 0) {
            // Type -1 is the marker initData checks to turn on the all flag.
            dataList.add(new ProfessionInfo(-1, getResources().getString(R.string.all), "all"));
            dataList.add(
                    new ProfessionInfo(Common.ItemTypeEnum.Customer.getValue(), Common.ItemTypeEnum.Customer.getText(),
                            "Customer"));
            dataList.add(new ProfessionInfo(Common.ItemTypeEnum.Contact.getValue(),
                    Common.ItemTypeEnum.Contact.getText(), "Contact"));
            dataList.add(new ProfessionInfo(Common.ItemTypeEnum.Contract.getValue(),
                    Common.ItemTypeEnum.Contract.getText(), "Contract"));
            dataList.add(new ProfessionInfo(Common.ItemTypeEnum.Leads.getValue(), Common.ItemTypeEnum.Leads.getText(),
                    "Leads"));
            dataList.add(
                    new ProfessionInfo(Common.ItemTypeEnum.Opportunity.getValue(), "商机", "Opportunity"));
        }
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
                List<ProfessionInfo> selectData = adapter.getSelectData();
                // An empty selection blocks confirming with a toast, and the trace exit is paired
                // before returning.
                if (selectData == null || (selectData != null && selectData.size() == 0)) {
                    showToast(getString(R.string.count_tip_sel_profession));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                Bundle bundle = new Bundle();
                // putSerializable needs a Serializable, so the selection is cast to ArrayList.
                bundle.putSerializable("data_list", (ArrayList<ProfessionInfo>) selectData);
                changeFilterFragmentLister.sure(1002, bundle);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setSelData(List<ProfessionInfo> selDataList) {
        this.selDataList = selDataList;
    }

    /**
     * Returns the entries of resultList whose type equals that of any entry in selDataList, in
     * resultList order, as resultList's own instances. The break adds each result entry at most
     * once even when several stored entries share its type. It returns null if either list is null
     * and an empty list when nothing matches. Example: stored [Leads, Contact] gives [Contact,
     * Leads] from dataList.
     */
    private List<ProfessionInfo> getSelDataList(List<ProfessionInfo> selDataList, List<ProfessionInfo> resultList) {
        List<ProfessionInfo> newSelDataList = null;
        if (selDataList != null && resultList != null) {
            newSelDataList = new ArrayList<>();
            for (ProfessionInfo resultInfo : resultList) {
                for (ProfessionInfo professionInfo : selDataList) {
                    if (resultInfo.getType() == professionInfo.getType()) {
                        newSelDataList.add(resultInfo);
                        break;
                    }
                }
            }
        }
        return newSelDataList;
    }
}
