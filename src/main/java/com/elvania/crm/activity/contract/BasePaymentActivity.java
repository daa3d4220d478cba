package com.elvania.crm.activity.contract;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


/**
 * The form the payment editors build on: each subclass adds its fields in setItems, names its
 * save action, title and payment type. Extras: isEdit, id, contractId, period (the stage) and, when
 * editing, data (the PaymentItem). Saving posts every field under its key with the ids, stage and
 * type, then closes with RESULT_OK.
 */
public abstract class BasePaymentActivity extends CommonActivity {

    protected PaymentItem mPaymentItem;
    private LinearLayout fieldsLayout;
    private final List<Field> fields = new ArrayList<Field>();
    private List<Option> pendingOptions = new ArrayList<Option>();

    public abstract int setSaveAction();

    public abstract void setItems();

    public abstract int getTopTitle();

    public abstract int setPaymentType();

    @Override
    protected int getLayoutResID() {
        return R.layout.payment_form;
    }

    @Override
    protected void findView() {
        super.findView();
        fieldsLayout = (LinearLayout) findViewById(R.id.payment_form_fields);
        if (getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false)) {
            mPaymentItem = (PaymentItem) getIntent().getSerializableExtra("data");
        }
        getTopbarTitle().setText(getTopTitle());
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.save);
        setItems();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        save();
    }

    /** One option for the next combobox; first starts a new option list, whose first is the default. */
    public void setValues(int value, String label, boolean first) {
        if (first) {
            pendingOptions = new ArrayList<Option>();
        }
        pendingOptions.add(new Option(value, label));
    }

    public void addItem(String label, int type, boolean required, boolean editable, String key, String value) {
        addOneItem(label, type, required, editable, key, value, fields.size());
    }

    /** Adds the field at the index among the fields; a combobox takes the options set before it. */
    public void addOneItem(String label, int type, boolean required, boolean editable, String key, String value,
                           int index) {
        index = Math.min(index, fields.size());
        View row = getLayoutInflater().inflate(R.layout.payment_form_item, fieldsLayout, false);
        ((TextView) row.findViewById(R.id.payment_form_label)).setText(required ? label + "*" : label);
        LinearLayout holder = (LinearLayout) row;
        Field field = new Field(label, required, key);
        if (type == Common.CustomItemType.COMBOBOX.getValue()) {
            field.options = pendingOptions;
            Spinner spinner = new Spinner(this, Spinner.MODE_DROPDOWN);
            spinner.setAdapter(new ArrayAdapter<Option>(this, android.R.layout.simple_spinner_item, field.options));
            for (int i = 0; i < field.options.size(); i++) {
                if (String.valueOf(field.options.get(i).value).equals(value)) {
                    spinner.setSelection(i);
                }
            }
            field.input = spinner;
        } else {
            EditText edit = new EditText(this);
            edit.setText(value);
            if (type == Common.CustomItemType.NUMBER.getValue()) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (type == Common.CustomItemType.DATE.getValue()) {
                edit.setFocusable(false);
                edit.setOnClickListener(new DateClick(edit));
            }
            field.input = edit;
        }
        field.input.setEnabled(editable);
        field.input.setTag(key);
        holder.addView(field.input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fields.add(index, field);
        fieldsLayout.addView(row, index);
    }

    private void save() {
        Map<String, String> params = new HashMap<String, String>();
        for (Field field : fields) {
            String value = field.value();
            if (field.required && TextUtils.isEmpty(value)) {
                Utils.showToast(field.label + getString(R.string.contract_field_required));
                return;
            }
            params.put(field.key, value);
        }
        putParams(params);
        HttpRequestProxy.getInstance().request(Result.class, setSaveAction(), params, new ToastRequestCallback<Result>(R.string.common_load_error) {
            @Override
            public void success(Result result) {
                Utils.showToast(R.string.contract_save_success);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, true);
    }

    /** The params beside the fields: for a payment, its id when edited, its contract, stage and type. */
    protected void putParams(Map<String, String> params) {
        if (getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false)) {
            params.put("id", getIntent().getStringExtra("id"));
        }
        params.put("contractId", getIntent().getStringExtra("contractId"));
        params.put("stages", String.valueOf(getIntent().getIntExtra("period", 1)));
        params.put("paymentType", String.valueOf(setPaymentType()));
    }

    private static class Option {
        final int value;
        final String label;

        Option(int value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private static class Field {
        final String label;
        final boolean required;
        final String key;
        View input;
        List<Option> options;

        Field(String label, boolean required, String key) {
            this.label = label;
            this.required = required;
            this.key = key;
        }

        String value() {
            if (input instanceof Spinner) {
                Option option = (Option) ((Spinner) input).getSelectedItem();
                return option == null ? "" : String.valueOf(option.value);
            }
            return ((EditText) input).getText().toString().trim();
        }
    }

    /** Picks a date for the field, shown as yyyy-MM-dd. */
    private class DateClick implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
        private final EditText edit;

        DateClick(EditText edit) {
            this.edit = edit;
        }

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(BasePaymentActivity.this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            edit.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
        }
    }
}
