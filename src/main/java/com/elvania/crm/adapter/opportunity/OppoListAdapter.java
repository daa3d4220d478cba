/*
 * Binds opportunities to swipeable rows showing name, customer, formatted sales amount with its
 * unit, finish date and stage. Outside market mode, tapping the stage opens a picker through
 * OppoStatusOnClick, and a chosen stage triggers a local broadcast of the updated opportunity. The
 * action view depends on the module. With a module set, the constructor picks a plain frame layout
 * and setActionView wires nothing; without one, edit, transfer and delete buttons are wired.
 * removeItem and updateItem find rows by OppoInfo equality and refresh the list.
 */
package com.elvania.crm.adapter.opportunity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.opportunity.OppoStatusOnClick;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

public class OppoListAdapter extends SwipeLayoutAdapter<OppoInfo> {
    /**
     * When true, the stage arrow and all three swipe actions are hidden.
     */
    private boolean isFromMarket = false;
    private String unit;

    List<OppoStageInfo> stageInfosList = null;
    private Long employeeId;
    private String module;

    /*
     * @param isFromMarket 为true时不显示阶段下拉和滑动操作,默认为false.
     */
    public void setFromMarket(boolean isFromMarket) {
        this.isFromMarket = isFromMarket;
    }

    public List<OppoInfo> getItems() {
        return items;
    }

    public void setItems(List<OppoInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public OppoListAdapter(Context context, List<OppoInfo> items, SwipeLayoutAdapter.ItemClickListener listener, Long employeeId, String module) {
        // A non-empty module selects the frame layout as the action view, matching setActionView,
        // which only wires buttons when the module is empty.
        super(context, R.layout.oppo_list_item, StringUtils.hasLength(module) ? R.layout.frame_layout : R.layout.oppo_list_action, DisplayUtil.getWindowWidth());
        mContext = context;
        this.items = items;
        // Calls toString on items, so the list passed in must not be null.
        Log.e("商机", "items: " + items.toString());
        this.employeeId = employeeId;
        this.itemCliclListener = listener;
        this.module = module;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public OppoInfo getItem(int position) {
        // There is no bounds check, so only positions below getCount are valid.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public void setContentView(View contentView, final int position, final HorizontalScrollView parent) {
        super.setContentView(contentView, position, parent);

        TextView nameTv = (TextView) contentView.findViewById(R.id.oppo_list_item_name_tv);
        TextView tvCustName = (TextView) contentView.findViewById(R.id.oppo_list_item_tv_cust_name);
        TextView tvFinishDate = (TextView) contentView.findViewById(R.id.oppo_list_item_tv_finish_date);
        TextView tvSalesAmount = (TextView) contentView.findViewById(R.id.oppo_list_item_tv_sales_amount);

        final TextView statusTv = (TextView) contentView.findViewById(R.id.oppo_list_item_status_tv);

        final OppoInfo oppoInfo = getItem(position);
        nameTv.setText(oppoInfo.getName());
        tvCustName.setText(oppoInfo.getCustName());
        // The amount goes through its string form into a BigDecimal before formatting with
        // "###,##0.##", so 1234.5 shows as "1,234.5" and 1000.0 as "1,000".
        String salesAmount = OppoUtil.numberFormat(oppoInfo.getSalesAmount() != null ? new BigDecimal(String.valueOf(oppoInfo.getSalesAmount())) : null, "###,##0.##");
        // With no unit set, the amount ends in "元". setUnit does not refresh the list, so a new
        // unit appears on the next bind.
        tvSalesAmount.setText(mContext.getString(R.string.oppo_sales_amount) + salesAmount + ((getUnit() == null) ? "元" : getUnit()));
        tvFinishDate.setText(mContext.getString(R.string.oppo_finish_date) + oppoInfo.getFinishDate());
        String stageName = oppoInfo.getStageName();
        // Names longer than 10 characters keep their first 7 plus "...", so a 12-character name
        // becomes 10 characters. A name of exactly 10 stays whole.
        if (StringUtils.hasLength(stageName) && stageName.length() > 10) {
            stageName = stageName.substring(0, 7) + "...";
        }
        statusTv.setText(stageName);
        // Market rows show the stage without an arrow; other rows get a down arrow and open the
        // stage picker on tap.
        if (isFromMarket) {
            statusTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            statusTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.more_down_blue, 0);
            statusTv.setOnClickListener(new OppoStatusOnClick(mContext, statusTv, oppoInfo, this, parent, employeeId, new OnSelectStageListener() {
                @Override
                public void onComplete(OppoStageInfo oppoStageInfo) {
                    // The broadcast carries the row's OppoInfo under "data", not the chosen stage,
                    // and receivers of the update action read it from the extras.
                    Bundle data = new Bundle();
                    data.putSerializable("data", oppoInfo);
                    Intent intent = new Intent();
                    intent.setAction("com.action.oppo.info.update");
                    if (data != null) {
                        intent.putExtras(data);
                    }
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }));
        }
    }

    @Override
    public void setActionView(final View actionView, int position, final HorizontalScrollView parent) {
        // Only the layout chosen when no module is set is searched for the three action ids.
        if (!StringUtils.hasLength(module)) {
            final View action1 = actionView.findViewById(R.id.action_0);
            final View action2 = actionView.findViewById(R.id.action_1);
            final View action3 = actionView.findViewById(R.id.action_2);
            if (isFromMarket) {
                action1.setVisibility(View.GONE);
                action2.setVisibility(View.GONE);
                action3.setVisibility(View.GONE);
            } else {
                action1.setVisibility(View.VISIBLE);
                action2.setVisibility(View.VISIBLE);
                action3.setVisibility(View.VISIBLE);
                final OppoInfo oppoInfo = getItem(position);
                action1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is passed as a string, with edit mode set to true.
                        OppoUtil.editOppo(mContext, true, oppoInfo.getId() + "", employeeId);
                    }
                });

                action2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OppoUtil.transferOppo(mContext, oppoInfo, employeeId);
                    }
                });

                action3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OppoUtil.delDialog(oppoInfo, mContext, employeeId, null);
                    }
                });
                setMarginBottom(action1, action2, action3);
            }
        }
    }

    public void removeItem(OppoInfo oppoInfo) {
        // The lookup relies on OppoInfo equality. An object not in the list changes nothing and
        // skips the refresh.
        if (null != items && items.contains(oppoInfo)) {
            items.remove(oppoInfo);
            notifyDataSetChanged();
        }
    }

    public void updateItem(OppoInfo oppoInfo) {
        if (null != items && items.contains(oppoInfo)) {
            // Replaces the first element equal to the given one, so the new instance's fields show
            // after the refresh.
            int position = items.indexOf(oppoInfo);
            items.set(position, oppoInfo);
            notifyDataSetChanged();
        }
    }

    public List<OppoStageInfo> getStageInfosList() {
        return stageInfosList;
    }

    public void setStageInfosList(List<OppoStageInfo> stageInfosList) {
        this.stageInfosList = stageInfosList;
    }

    /**
     * Called by the stage picker with the stage the user chose.
     */
    public interface OnSelectStageListener {
        public void onComplete(OppoStageInfo oppoStageInfo);
    }

    public interface StageListListener {
        public void onComplete(List<OppoStageInfo> stageInfos);
    }

    public void setEmployeeId(Long employeeId) {
        // The action buttons read this field when clicked, so rows already bound use the new id.
        // The stage picker, however, got its value when its row was bound.
        this.employeeId = employeeId;
    }
}
