/*
 * Form screen for adding or editing a payment invoice on top of BasePaymentActivity. setItems
 * declares the fields in display order with addItem, and each group of setValues calls comes right
 * before the combo-box field it precedes. The invoice-type options come from a server lookup in
 * loadData, so that field is added later through addOneItem in the response callback, while the
 * other fields are added at once. Small overrides supply the save action, title and payment type.
 * The lifecycle overrides report each event for tracing before calling the base class.
 */
package com.elvania.crm.activity.contract;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

@NBSInstrumented
public class AddPaymentInvoicingActivity extends BasePaymentActivity implements TraceFieldInterface {

    /**
     * Options from the last successful lookup; null until loadData succeeds.
     */
    private List<CboValue> mCboValues;

    @Override
    public int setSaveAction() {
        return R.string.action_contract_savePaymentInvoice;
    }

    @Override
    public void setItems() {
        // Each value falls back to an empty string when no item is being edited or the stored text
        // is empty, so a new form starts blank.
        addItem("票据内容", Common.CustomItemType.TEXT.getValue(), true, true, "content", mPaymentItem == null
                || TextUtils.isEmpty(mPaymentItem.getContent()) ? "" : mPaymentItem.getContent());
        // The amount is turned into text with + "", so an existing item shows its number as
        // stored.
        addItem("金额", Common.CustomItemType.NUMBER.getValue(), true, true, "amount", mPaymentItem == null ? "" : mPaymentItem.getAmount() + "");
        addItem("开票日期", Common.CustomItemType.DATE.getValue(), true, true, "invoicedate", mPaymentItem == null
                || TextUtils.isEmpty(mPaymentItem.getInvoicedate()) ? "" : mPaymentItem.getInvoicedate());
        // The lookup starts here, between the date and invoice-number fields, but its field
        // appears only when the response arrives.
        loadData();

        setValues(-1, "", true);

        addItem("发票号码", Common.CustomItemType.NUMBER.getValue(), true, true, "invoiceno",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getInvoiceno()) ? "" : mPaymentItem.getInvoiceno());
        // The two fixed status options are 0 and 1, with only the first passed true, and they come
        // just before the status combo box.
        setValues(0, getString(R.string.contract_no_payment), true);
        setValues(1, getString(R.string.contract_has_payment), false);
        addItem("回款", Common.CustomItemType.COMBOBOX.getValue(), true, true, "status", mPaymentItem == null ? "" : mPaymentItem.getStatus() + "");
        addItem("备注", Common.CustomItemType.TEXT.getValue(), false, true, "fdescribe", mPaymentItem == null
                || TextUtils.isEmpty(mPaymentItem.getFdescribe()) ? "" : mPaymentItem.getFdescribe());

    }

    private void loadData() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", "1008");
        HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CboValue>>>() {}.getType(), R.string.action_common_loadCboValue,
                paramsMap, new SubRequestCallback<List<CboValue>>() {
                    @Override
                    public void success(List<CboValue> cboValues) {
                        mCboValues = cboValues;

                        // The first returned option is passed true and the rest false, the same
                        // pattern as the fixed status options. An empty list adds no options but
                        // still adds the field.
                        for (int i = 0; i < mCboValues.size(); i++) {
                            CboValue cboValue = mCboValues.get(i);
                            if (i == 0) {
                                setValues(cboValue.getValue(), cboValue.getLabel(), true);
                            } else {
                                setValues(cboValue.getValue(), cboValue.getLabel(), false);
                            }
                        }
                        // Added from the callback instead of setItems because it needs the loaded
                        // options. On a response error or server failure the field is never added;
                        // only a toast is shown.
                        addOneItem("发票类型", Common.CustomItemType.COMBOBOX.getValue(), true, true, "type",
                                mPaymentItem == null ? "" : mPaymentItem.getType() + "", 3);
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        Utils.showToast(errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.showToast(R.string.request_error);
                    }
                }, true);

    }

    @Override
    public int getTopTitle() {
        // The ISEDIT extra selects the edit title; if the extra is missing it defaults to false
        // and the add title is used.
        return getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false) ? R.string.contract_payments_edit_invoicing
                : R.string.contract_payments_add_invoicing;
    }

    @Override
    public int setPaymentType() {
        return PaymentItem.INVOICING;
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // Each lifecycle override reports the event for tracing first, then runs the normal
        // lifecycle.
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
