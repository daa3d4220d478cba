/*
 * Form screen for adding or editing a payment plan on BasePaymentActivity, with four fields:
 * amount, plan date, a status combo box with two fixed options, and a remark. It needs no server
 * lookup, so setItems adds every field at once and in order. The other overrides supply the save
 * action, title and payment type, and they report lifecycle events for tracing.
 */
package com.elvania.crm.activity.contract;

import android.os.Bundle;
import android.text.TextUtils;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.contract.PaymentItem;

@NBSInstrumented
public class AddPaymentPlanActivity extends BasePaymentActivity implements TraceFieldInterface {
    @Override
    public int setSaveAction() {
        return R.string.action_contract_savePaymentPlan;
    }

    @Override
    public void setItems() {
        // With no item being edited, the amount starts empty; otherwise the number is shown as
        // text.
        addItem("金额", Common.CustomItemType.NUMBER.getValue(), true, true, "amount", mPaymentItem == null ? "" : mPaymentItem.getAmount() + "");
        // The plan date falls back to an empty string when there is no item or its stored date is
        // empty.
        addItem("计划日期", Common.CustomItemType.DATE.getValue(), true, true, "plandate", mPaymentItem == null
                || TextUtils.isEmpty(mPaymentItem.getPlandate()) ? "" : mPaymentItem.getPlandate() + "");
        // The status options 0 and 1 are set right before the status combo box, and only the first
        // is passed true.
        setValues(0, getString(R.string.contract_no_payment), true);
        setValues(1, getString(R.string.contract_has_payment), false);
        addItem("状态", Common.CustomItemType.COMBOBOX.getValue(), true, true, "status", mPaymentItem == null ? "" : mPaymentItem.getStatus() + "");
        addItem(getString(R.string.remark), Common.CustomItemType.TEXT.getValue(), false, true, "fdescribe", mPaymentItem == null
                || TextUtils.isEmpty(mPaymentItem.getFdescribe()) ? "" : mPaymentItem.getFdescribe());
    }

    @Override
    public int getTopTitle() {
        // A missing ISEDIT extra defaults to false, which selects the add title.
        return getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false) ? R.string.contract_payments_edit_plan
                : R.string.contract_payments_add_plan;
    }

    @Override
    public int setPaymentType() {
        return PaymentItem.PLAN;
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // Each lifecycle override reports the event for tracing before calling the base class.
        NBSEventTraceEngine.onPostCreateEvent(getClass().getSimpleName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
        super.onStop();
    }

}
