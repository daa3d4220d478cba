package com.elvania.crm.activity.contract;

import com.elvania.crm.activity.BaseFormActivity;
import com.elvania.crm.data.model.contract.PaymentItem;

/**
 * The form the payment editors build on: each subclass adds its fields in setItems, names its
 * save action, title and payment type. Extras: isEdit, id, contractId, period (the stage) and, when
 * editing, data (the PaymentItem). Saving posts every field with the ids, stage and type.
 */
public abstract class BasePaymentActivity extends BaseFormActivity {

    protected PaymentItem mPaymentItem;

    public abstract int setPaymentType();

    @Override
    protected void findView() {
        if (getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false)) {
            mPaymentItem = (PaymentItem) getIntent().getSerializableExtra("data");
            recordParams.put("id", getIntent().getStringExtra("id"));
        }
        recordParams.put("contractId", getIntent().getStringExtra("contractId"));
        recordParams.put("stages", String.valueOf(getIntent().getIntExtra("period", 1)));
        recordParams.put("paymentType", String.valueOf(setPaymentType()));
        super.findView();
    }
}
