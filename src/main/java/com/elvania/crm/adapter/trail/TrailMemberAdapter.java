/*
 * Lists members with an avatar and display name, marking at most one row as selected. The
 * selection is a single stored member compared by user id on each bind; setSelectMember only
 * stores it, so the caller must redraw the list for the marks to change.
 */
package com.elvania.crm.adapter.trail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.trail.TrailMemberInfo;
import com.elvania.crm.util.UserIconUtil;

import java.util.List;

public class TrailMemberAdapter extends BaseListAdapter {

    /**
     * Null means no member is selected and every row shows the unchecked image.
     */
    private TrailMemberInfo selectMemberInfo;

    public TrailMemberAdapter(Context mContext, List<?> listData) {
        super(mContext, listData);
    }

    @Override
    public int getItemResource() {
        return R.layout.trail_member_item;
    }

    public void setSelectMember(TrailMemberInfo memberInfo) {
        this.selectMemberInfo = memberInfo;
    }

    public TrailMemberInfo getSelectMember() {
        return this.selectMemberInfo;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        TextView name = holder.getView(R.id.trail_member_item_name);
        TextView headerTv = holder.getView(R.id.trail_member_item_header_tv);
        ImageView headerImg = holder.getView(R.id.trail_member_item_header_img);
        ImageView checkImg = holder.getView(R.id.trail_member_item_check);

        TrailMemberInfo member = (TrailMemberInfo) getItem(position);
        if (member != null) {
            // A row counts as selected when its user id equals the stored member's, so a different
            // object for the same user still matches.
            if (selectMemberInfo != null && selectMemberInfo.getUserId() == member.getUserId()) {
                checkImg.setImageResource(R.mipmap.checked);
            } else {
                checkImg.setImageResource(R.mipmap.unchecked);
            }

            // Avatar loading is handed to UserIconUtil with both the image and the text view,
            // using the user id and display name.
            UserIconUtil.getUserIcon(member.getUserId(), member.getDisplayName(), headerImg,
                    headerTv);

            name.setText(member.getDisplayName());
        }
        return convertView;
    }

}
