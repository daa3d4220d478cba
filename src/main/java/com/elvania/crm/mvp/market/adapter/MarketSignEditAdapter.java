/*
 * Lists market activities with a check image on each row, using a view-holder getView. A parallel
 * list of booleans mirrors each item's checked flag. A tap flips the boolean and redraws, and the
 * next bind copies the boolean back onto the item, so the items end up carrying the selection. The
 * type value decides whether the right-hand label may show the per-customer price with the
 * UserInfoUtil unit; otherwise it shows the status value.
 */
package com.elvania.crm.mvp.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.mvp.market.bean.MarketActListInfo.DataBean.MarketActInfo;
import com.elvania.crm.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场列表签到以及编辑界面
 * 
 * 
 */
public class MarketSignEditAdapter extends BaseAdapter {
    /**
     * Only the value 2 is tested. It makes the right label visible and lets it show the pay
     * standard.
     */
    private final int type;
    /** 上下文参数 */
    private final Context mContext;
    /** 列表设置实体数据 */
    private List<MarketActInfo> items;
    /** 初始化布局 */
    private LayoutInflater inflater = null;
    /** 选择的状态 */
    private List<Boolean> mCheckItemState;

    /**
     * datas must be non-null because initData reads its size right away. It is held by reference,
     * so addData and clearData change the caller's list.
     */
    public MarketSignEditAdapter(Activity context, List<MarketActInfo> datas, int type) {
        this.mContext = context;
        this.items = datas;
        this.type = type;
        inflater = LayoutInflater.from(context);
        mCheckItemState = new ArrayList<Boolean>();
        initData();
    }

    /**
     * 初始化数据状态信息
     */
    private void initData() {
        // Inserts at index i for each item, counting from 0. A second call therefore puts a fresh
        // entry for every item at the front and shifts the old entries back. For example, 3 items
        // plus 2 added gives 5 items and 8 states, with states 0 to 4 read from the current items.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            mCheckItemState.add(i, items.get(i).isChecked());
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the active-list adapter, the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated without a parent and then reused through the holder stored in
            // its tag.
            convertView = inflater.inflate(R.layout.market_active_sign_list_item, null);
            holder = new ViewHolder();
            holder.itemView = convertView;
            holder.mActNameTv = (TextView) convertView.findViewById(R.id
                    .market_act_list_item_name);
            // 下拉按钮
            holder.mArrowIv = (ImageView) convertView.findViewById(R.id
                    .market_act_list_item_arrow);
            holder.mCheckBox = (ImageView) convertView.findViewById(R.id
                    .comm_item_check);
            // 选择状态
            holder.mActSelectStatus = (TextView) convertView.findViewById(R.id
                    .market_act_list_item_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MarketActInfo marketActInfo = items.get(position);
        handleDataInfo(holder.mActNameTv, holder.mArrowIv, holder.mCheckBox, holder
                .mActSelectStatus, marketActInfo, position);
        // A new listener is set on each bind so that it captures the current position. The tap
        // flips that position's state and redraws, and handleDataInfo then writes the value onto
        // the item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckItemState.set(position, !mCheckItemState.get(position));
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public View itemView;
        /** 市场活动名称 */
        public TextView mActNameTv;
        /** 下拉按钮 */
        public ImageView mArrowIv;
        /** 市场活动选择的状态值 */
        public TextView mActSelectStatus;

        public ImageView mCheckBox;

    }

    public void addData(List<MarketActInfo> data) {
        items.addAll(data);
        initData();
        notifyDataSetChanged();
    }

    public void clearData() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 根据数据信息更新Ui对象
     * 
     * @param mNameTv
     * @param mArrowIv
     * @param mSelectStatus
     */
    private void handleDataInfo(TextView mNameTv, ImageView mArrowIv, ImageView mCheckBox,
            TextView mSelectStatus, MarketActInfo marketActInfo, int position) {
        // Every row gets the same label color, a non-clickable label, no arrow and a visible check
        // image. The label is made visible only for type 2; otherwise it keeps the layout's
        // visibility.
        mSelectStatus.setTextColor(mContext.getResources().getColor(R
                .color.call_dialing_system_pressed));
        mSelectStatus.setClickable(false);
        mArrowIv.setVisibility(View.GONE);
        mCheckBox.setVisibility(View.VISIBLE);
        if (type == 2) {
            // type 为 2 时显示右侧文本
            mSelectStatus.setVisibility(View.VISIBLE);
        }
        // The boolean list, not the item's flag, decides which image shows, and the item is then
        // updated to match it.
        if (mCheckItemState.get(position)) {
            mCheckBox.setBackgroundResource(R.mipmap.checked);
            items.get(position).setChecked(true);
        } else if (!mCheckItemState.get(position)) {
            mCheckBox.setBackgroundResource(R.mipmap.unchecked);
            items.get(position).setChecked(false);
        }
        if (marketActInfo != null) {
            if (marketActInfo.getOriginName() != null) {
                mNameTv.setText(marketActInfo.getOriginName());
            } else {
                mNameTv.setText("");
            }
            // 客单价
            if (!TextUtils.isEmpty(marketActInfo.getPayStandar()) &&
                    type == 2) {
                mSelectStatus.setText(marketActInfo.getPayStandar() + UserInfoUtil.unit);
            } else if (!TextUtils.isEmpty(marketActInfo.getStatusVal())) {
                mSelectStatus.setText(marketActInfo.getStatusVal());
            } else {
                mSelectStatus.setText("");
            }
        }
    }

    /**
     * 全部添加或移除
     * 
     * @param isAllSelect
     */
    public void setAllCheckOrAllRemove(boolean isAllSelect) {
        // Sets both the item flag and the state entry so the two agree. The loop runs over items,
        // so mCheckItemState must be at least as long.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(isAllSelect);
            mCheckItemState.set(i, isAllSelect);
        }
        notifyDataSetChanged();
    }
}
