/*
 * Shows a contract's payment records of three kinds (planned, actual and invoicing) in swipeable
 * rows. Each row's label, date field and status text depend on the record's payment type. The
 * swipe area offers edit and delete only when no rows are checked, and both actions require the
 * "Contract" "payment" privilege for the employee given to the constructor. Edit opens the add
 * screen that matches the type in edit mode, and delete is handed to ContractUtil.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.activity.contract.AddPaymentActualActivity;
import com.elvania.crm.activity.contract.AddPaymentInvoicingActivity;
import com.elvania.crm.activity.contract.AddPaymentPlanActivity;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.util.List;

public class EditPaymentsPeriodAdapter extends SwipeLayoutAdapter<PaymentItem> {
    private Long employeeId;

    /**
     * Fills the base class fields directly; the items list is kept by reference.
     */
    public EditPaymentsPeriodAdapter(Context context, List<PaymentItem> items, ItemClickListener listener, Long employeeId) {
        super(context, R.layout.item_edit_payments_period, R.layout.market_list_item_action, DisplayUtil.getWindowWidth());
        this.mContext = context;
        this.items = items;
        this.itemCliclListener = listener;
        this.employeeId = employeeId;
    }

    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        super.setContentView(contentView, position, parent);
        TextView typeName = (TextView) contentView.findViewById(R.id.tv_edit_payments_period_typeName);
        TextView time = (TextView) contentView.findViewById(R.id.tv_edit_payments_period_time);
        TextView money = (TextView) contentView.findViewById(R.id.tv_edit_payments_period_money);
        TextView status = (TextView) contentView.findViewById(R.id.tv_edit_payments_period_status);
        PaymentItem item = items.get(position);
        // A type that matches none of the three branches leaves the label and date empty and does
        // not touch the status text.
        int type = item.getPaymentType();
        String typeText = "";
        String timeText = "";
        if (type == PaymentItem.PLAN) {
            typeText = mContext.getString(R.string.contract_payments_plan);
            timeText = item.getPlandate();
            // For plans and invoicing records, status 0 means not yet paid and any other value
            // means paid.
            status.setText(item.getStatus() == 0 ? mContext.getString(R.string.contract_no_payment)
                    : mContext.getString(R.string.contract_has_payment));
        } else if (type == PaymentItem.ACTUAL) {
            typeText = mContext.getString(R.string.contract_payments_actual);
            timeText = item.getActualdate();
            // Actual payments show invoicing state instead: a flag of 0 shows the "not invoiced"
            // text and any other value the "invoiced" text.
            status.setText(item.getInvoicefalge() == 0 ? "未开票" : "已开票");
        } else if (type == PaymentItem.INVOICING) {
            typeText = mContext.getString(R.string.contract_payments_Invoicing);
            timeText = item.getInvoicedate();
            status.setText(item.getStatus() == 0 ? mContext.getString(R.string.contract_no_payment)
                    : mContext.getString(R.string.contract_has_payment));
        }
        typeName.setText(typeText);
        time.setText(timeText);
        // The amount gets the globally held UserInfoUtil.unit as its suffix, with up to two
        // decimals, for example 2500 shows "2,500".
        money.setText(OppoUtil.numberFormat(new BigDecimal(item.getAmount()), "###,###.##") + UserInfoUtil.unit);
    }

    @Override
    public void setActionView(View actionView, int position, HorizontalScrollView parent) {
        TextView tvAction0 = (TextView)actionView.findViewById(R.id.action_0);
        TextView tvAction1 = (TextView)actionView.findViewById(R.id.action_1);

        // When any row is checked, both actions are hidden and no listeners are attached for this
        // bind.
        if (getCheckedItemCount() > 0) {
            tvAction0.setVisibility(View.GONE);
            tvAction1.setVisibility(View.GONE);
        } else {
            tvAction0.setVisibility(View.VISIBLE);
            tvAction1.setVisibility(View.VISIBLE);
            final PaymentItem item = items.get(position);

            tvAction0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The privilege is checked for the constructor's employeeId rather than the
                    // current user.
                    if (!DataUtils.isPrivileged("Contract", "payment", employeeId)) {
                        new ToastUtil(mContext).showToast(mContext.getString(R.string.contract_no_payment_permission));
                        return;
                    } else {

                        Intent intent = new Intent();
                        int type = item.getPaymentType();
                        // Any type other than plan or actual, including unknown ones, opens the
                        // invoicing screen.
                        if (type == PaymentItem.PLAN) {
                            intent.setClass(mContext, AddPaymentPlanActivity.class);
                        } else if (type == PaymentItem.ACTUAL) {
                            intent.setClass(mContext, AddPaymentActualActivity.class);
                        } else {
                            intent.setClass(mContext, AddPaymentInvoicingActivity.class);
                        }
                        intent.putExtra("isEdit", true);
                        // The ids are turned into strings by concatenation, so a null id becomes
                        // "null".
                        intent.putExtra("id", "" + item.getId());
                        intent.putExtra("data", item);
                        intent.putExtra("period", item.getStages());
                        intent.putExtra("contractId", "" + item.getContractId());
                        // Started without expecting a result, so this adapter does not refresh its
                        // rows when the edit screen returns.
                        mContext.startActivity(intent);
                    }
                }
            });
            tvAction1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DataUtils.isPrivileged("Contract", "payment", employeeId)) {
                        new ToastUtil(mContext).showToast(mContext.getString(R.string.contract_no_payment_permission));
                        return;
                    } else {
                        ContractUtil.showDeletePayment(mContext, item);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows nothing instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public PaymentItem getItem(int position) {
        // Returns null only when there is no list; an out-of-range position still throws.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<PaymentItem> items) {
        // Only swaps the reference; the caller must notify the adapter to redraw.
        this.items = items;
    }

}
