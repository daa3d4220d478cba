/*
 * Shows one row per field that differs between two records, letting the user pick which value to
 * keep. Each row's choice lives in its TrailConflictFieldInfo: tapping either value button writes
 * "source" or "destValue" into it and redraws the list. getData hands back the same list so the
 * caller can read the chosen values after editing.
 */
package com.elvania.crm.adapter.trail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.trail.TrailConflictFieldInfo;

import java.util.List;

public class TrailRepeatOwerAdapter extends BaseListAdapter {
    public TrailRepeatOwerAdapter(Context mContext, List<?> listData) {
        super(mContext, listData);
    }

    /**
     * Returns the adapter's own list rather than a copy, so the selections made in the rows are
     * visible in it.
     */
    public List<Object> getData(){
        return listData;
    }

    @Override
    public int getItemResource() {
        return R.layout.trail_repeat_ower_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView mFieldNameTv = holder.getView(R.id.trail_repeat_ower_item_fieldName);
        ImageView mSourceFieldCk = holder.getView(R.id.trail_repeat_ower_item_sourceField_check);
        TextView mSourceValueTv = holder.getView(R.id.trail_repeat_ower_item_sourceValue);
        ImageView mSourceValueCk = holder.getView(R.id.trail_repeat_ower_item_sourceValue_check);
        TextView mdestValueTv = holder.getView(R.id.trail_repeat_ower_item_destValue);
        LinearLayout mSourceValueBtn = holder.getView(R.id.trail_repeat_ower_item_sourceValue_btn);
        LinearLayout mDestValueBtn = holder.getView(R.id.trail_repeat_ower_item_destValue_btn);
        TextView mSourceNameTv = holder.getView(R.id.trail_repeat_ower_item_sourceValue_source);

        // Null items leave the row's views as the recycled row had them.
        if (getItem(position) != null){
            final TrailConflictFieldInfo conflictFieldInfo = (TrailConflictFieldInfo) getItem(position);
            // Both buttons share one listener class, which tells them apart by view id.
            mSourceValueBtn.setOnClickListener(new SourceListener(conflictFieldInfo));
            mDestValueBtn.setOnClickListener(new SourceListener(conflictFieldInfo));
            mFieldNameTv.setText(conflictFieldInfo.getFieldName());
            mSourceValueTv.setText(conflictFieldInfo.getSourceValue());
            mdestValueTv.setText(conflictFieldInfo.getDestValue());
            // Only "source" checks the first image; any other value, including null or
            // "destValue", checks the second.
            if ("source".equals(conflictFieldInfo.getSelectValue())){
                mSourceFieldCk.setImageResource(R.mipmap.checked);
                mSourceValueCk.setImageResource(R.mipmap.unchecked);
            }else {
                mSourceFieldCk.setImageResource(R.mipmap.unchecked);
                mSourceValueCk.setImageResource(R.mipmap.checked);
            }

            // A flag of "customer" labels the source as a customer; anything else, null included,
            // labels it as a trail.
            if ("customer".equals(conflictFieldInfo.getFlag())) {
                mSourceNameTv.setText(mContext.getResources().getString(R.string.menu_customer));
            } else {
                mSourceNameTv.setText(mContext.getResources().getString(R.string.menu_trail));
            }
        }
        return convertView;
    }

    /**
     * Writes the tapped side into the captured field info and calls notifyDataSetChanged so the
     * check images are redrawn; a click on any other view id changes nothing.
     */
    public class SourceListener implements View.OnClickListener{
        TrailConflictFieldInfo conflictFieldInfo;

        public SourceListener(TrailConflictFieldInfo conflictFieldInfo){
            this.conflictFieldInfo = conflictFieldInfo;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.trail_repeat_ower_item_sourceValue_btn:
                    conflictFieldInfo.setSelectValue("source");
                    notifyDataSetChanged();
                    break;
                case R.id.trail_repeat_ower_item_destValue_btn:
                    conflictFieldInfo.setSelectValue("destValue");
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
