/*
 * Shows one swipeable row per payment stage. Each row has the stage number rendered by
 * NumberUtils.Num2Cn and the stage's planned, actual and invoiced totals. The swipe actions are
 * hidden, so the rows carry no edit or delete behaviour. Item clicks go to the listener passed to
 * the constructor.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.data.model.contract.BackSectionInfo;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

public class PaymentsAdapter extends SwipeLayoutAdapter<BackSectionInfo> {

    /**
     * These fields are overwritten on every bind, so they refer only to the views of the most
     * recently bound row.
     */
    private TextView mPeriod;
    private TextView mPlan;
    private TextView mReal;
    private TextView mInvoicing;

    public PaymentsAdapter(Context context, List<BackSectionInfo> items, ItemClickListener listener) {
        super(context, R.layout.contract_payments_item_list, R.layout.market_list_item_action, DisplayUtil.getWindowWidth());
        this.mContext = context;
        this.items = items;
        this.itemCliclListener = listener;
    }

    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        super.setContentView(contentView, position, parent);
        mPeriod = (TextView) contentView.findViewById(R.id.tv_payments_period);
        mPlan = (TextView) contentView.findViewById(R.id.tv_payments_plan);
        mReal = (TextView) contentView.findViewById(R.id.tv_payments_real);
        mInvoicing = (TextView) contentView.findViewById(R.id.tv_payments_Invoicing);

        BackSectionInfo backSectionInfo = items.get(position);
        // The stage count is converted by Num2Cn and inserted into the period format string.
        mPeriod.setText(String.format(mContext.getString(R.string.contract_payments_period), NumberUtils.Num2Cn(backSectionInfo.getStages())));
        // Each amount follows its label and a space, with up to two decimals, for example 1200.5
        // shows "1,200.5". No currency unit is appended, unlike the payment list adapter.
        mPlan.setText(mContext.getString(R.string.contract_payments_plan)
                + " " + OppoUtil.numberFormat(new BigDecimal(backSectionInfo.getPlanMoney()), "###,###.##"));
        mReal.setText(mContext.getString(R.string.contract_payments_actual)
                + " " + OppoUtil.numberFormat(new BigDecimal(backSectionInfo.getActualMoney()), "###,###.##"));
        mInvoicing.setText(mContext.getString(R.string.contract_payments_Invoicing)
                + " " + OppoUtil.numberFormat(new BigDecimal(backSectionInfo.getInvoicingMoney()), "###,###.##"));
    }

    @Override
    public void setActionView(View actionView, int position, HorizontalScrollView parent) {
        TextView tvAction0 = (TextView)actionView.findViewById(R.id.action_0);
        TextView delete = (TextView) actionView.findViewById(R.id.action_1);
        // Both action views are hidden, so swiping reveals nothing, and the delete click handler
        // below has an empty body.
        tvAction0.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null? 0 : items.size();
    }

    @Override
    public BackSectionInfo getItem(int position) {
        // Null only when there is no list; a bad position still throws.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
