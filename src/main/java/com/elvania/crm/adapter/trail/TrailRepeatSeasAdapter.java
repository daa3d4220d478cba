/*
 * Shows conflicting records read-only, each row giving field name, content, customer name and
 * owner from a TrailConflictInfo.
 */
package com.elvania.crm.adapter.trail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.trail.TrailConflictInfo;

import java.util.List;

public class TrailRepeatSeasAdapter extends BaseListAdapter {

    public TrailRepeatSeasAdapter(Context mContext, List<?> listData) {
        super(mContext, listData);
    }

    @Override
    public int getItemResource() {
        return R.layout.trail_repeat_seas_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView mFieldNameTv = holder.getView(R.id.trail_repeat_seas_item_fieldName);
        TextView mContentTv = holder.getView(R.id.trail_repeat_seas_item_content);
        TextView mCustomerNameTv = holder.getView(R.id.trail_repeat_seas_item_customerName);
        TextView mOwnerTv = holder.getView(R.id.trail_repeat_seas_item_owner);

        // Each item must be a non-null TrailConflictInfo; unlike the other conflict adapter there
        // is no null check, so a null entry throws when its getters are called.
        TrailConflictInfo conflictInfo = (TrailConflictInfo) getItem(position);
        mFieldNameTv.setText(conflictInfo.getFieldName());
        mContentTv.setText(conflictInfo.getContent());
        mCustomerNameTv.setText(conflictInfo.getCustomerName());
        mOwnerTv.setText(conflictInfo.getOwner());

        return convertView;
    }


}
