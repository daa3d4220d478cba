/*
 * Keeps a list of chosen ProfessionInfo items next to the rows and redraws after each change to
 * it, so every row's check mark follows the choice. Rows reuse the time-range row layout with its
 * range part hidden. Membership uses the items' equals, through List.contains and remove. selAll
 * is only stored and read back; drawing never reads it.
 */
package com.elvania.crm.adapter.Count;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The business types with the chosen ones marked; every change redraws the list.
 */
public class CountProfessionAdapter extends BaseListAdapter<ProfessionInfo> {

    private ArrayList<ProfessionInfo> selectData = new ArrayList<ProfessionInfo>();
    private boolean selAll;

    public CountProfessionAdapter(Context context, List<ProfessionInfo> items) {
        super(context, items);
    }

    /** The choice becomes this type alone. */
    public void setSelectData(ProfessionInfo info) {
        selectData = new ArrayList<ProfessionInfo>();
        selectData.add(info);
        notifyDataSetChanged();
    }

    public void setSelectData(List<ProfessionInfo> infos) {
        // Copies the given list, so later changes to the caller's list leave the choice as it is.
        selectData = new ArrayList<ProfessionInfo>(infos);
        notifyDataSetChanged();
    }

    public void addSelectData(ProfessionInfo info) {
        // Adds without a check, so a type added twice is held twice; each delSelectData call
        // removes only the first copy.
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

    /**
     * Returns the live list, not a copy; changing it does not redraw the rows.
     */
    public List<ProfessionInfo> getSelectData() {
        return selectData;
    }

    @Override
    public int getItemResource() {
        return R.layout.count_time_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        ProfessionInfo info = getItem(position);
        ((TextView) holder.getView(R.id.count_time_item_name)).setText(info.getText());
        holder.getView(R.id.count_time_item_check).setSelected(selectData.contains(info));
        // The layout is shared with the time rows, so the range part is hidden on every bind here,
        // recycled rows included.
        holder.getView(R.id.count_time_item_range).setVisibility(View.GONE);
        return convertView;
    }
}
