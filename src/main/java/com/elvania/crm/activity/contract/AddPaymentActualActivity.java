/*
 * Supplies BasePaymentActivity with what an actual payment needs. That is the save action, the
 * ACTUAL payment type, a title for adding or editing, and four form items keyed amount,
 * actualdate, invoicefalge and fdescribe. Each item is prefilled from mPaymentItem when it is set,
 * and empty otherwise.
 */
package com.elvania.crm.activity.contract;

import android.text.TextUtils;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.isales.saas.crm.R;

/**
 * Form for adding or editing an actual payment of a period; prefilled from mPaymentItem when
 * editing.
 */
public class AddPaymentActualActivity extends BasePaymentActivity {

    @Override
    public int setSaveAction() {
        return R.string.action_contract_savePaymentActual;
    }

    @Override
    public void setItems() {
        // A null mPaymentItem means a new payment, so every field starts empty. When editing, the
        // amount becomes text through string concatenation.
        addItem("金额", Common.CustomItemType.NUMBER.getValue(), true, true, "amount",
                mPaymentItem == null ? "" : mPaymentItem.getAmount() + "");
        addItem("回款日期", Common.CustomItemType.DATE.getValue(), true, true, "actualdate",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getActualdate()) ? "" : mPaymentItem.getActualdate());
        // Both setValues calls run just before the invoicefalge combobox item is added; only index
        // 0 is passed true.
        setValues(0, "未开票", true);
        setValues(1, "已开票", false);
        // When editing, the item's invoicefalge value is passed as text, through string
        // concatenation.
        addItem("开票", Common.CustomItemType.COMBOBOX.getValue(), true, true, "invoicefalge",
                mPaymentItem == null ? "" : mPaymentItem.getInvoicefalge() + "");
        addItem(getString(R.string.remark), Common.CustomItemType.TEXT.getValue(), false, true, "fdescribe",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getFdescribe()) ? "" : mPaymentItem.getFdescribe());
    }

    /**
     * The edit title is used only when the ISEDIT extra is true; a missing extra defaults to
     * false, which gives the add title.
     */
    @Override
    public int getTopTitle() {
        return getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false) ? R.string.contract_payments_edit_actual
                : R.string.contract_payments_add_actual;
    }

    @Override
    public int setPaymentType() {
        return PaymentItem.ACTUAL;
    }
}
