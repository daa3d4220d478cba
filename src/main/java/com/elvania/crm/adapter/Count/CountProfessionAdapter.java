package com.elvania.crm.adapter.Count;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The business types with the chosen ones marked; every change redraws the list.
 */
public class CountProfessionAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProfessionInfo> items;
    private ArrayList<ProfessionInfo> selectData = new ArrayList<ProfessionInfo>();
    private boolean selAll;

    public CountProfessionAdapter(Context context, List<ProfessionInfo> items) {
        this.context = context;
        this.items = items;
    }

    /** The choice becomes this type alone. */
    public void setSelectData(ProfessionInfo info) {
        selectData = new ArrayList<ProfessionInfo>();
        selectData.add(info);
        notifyDataSetChanged();
    }

    public void setSelectData(List<ProfessionInfo> infos) {
        selectData = new ArrayList<ProfessionInfo>(infos);
        notifyDataSetChanged();
    }

    public void addSelectData(ProfessionInfo info) {
        selectData.add(info);
        notifyDataSetChanged();
    }

    public void delSelectData(ProfessionInfo info) {
        selectData.remove(info);
        notifyDataSetChanged();
    }

    public boolean isSelectData(ProfessionInfo info) {
        return selectData.contains(info);
    }

    public void setSelAll(boolean selAll) {
        this.selAll = selAll;
    }

    public boolean isSelAll() {
        return selAll;
    }

    public List<ProfessionInfo> getSelectData() {
        return selectData;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.count_time_item, parent, false);
        }
        ProfessionInfo info = items.get(position);
        ((TextView) convertView.findViewById(R.id.count_time_item_name)).setText(info.getText());
        convertView.findViewById(R.id.count_time_item_check).setSelected(selectData.contains(info));
        convertView.findViewById(R.id.count_time_item_range).setVisibility(View.GONE);
        return convertView;
    }
}
