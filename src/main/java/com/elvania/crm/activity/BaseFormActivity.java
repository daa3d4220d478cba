package com.elvania.crm.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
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
 * The app's form: each subclass adds its fields in setItems (or from a record's items and entity,
 * as a record's details show them), names its save action and title, and puts what identifies the
 * record in recordParams. Saving refuses an empty required field, posts every field under its key
 * with recordParams, then closes with RESULT_OK and the saved values as the result's extras.
 */
public abstract class BaseFormActivity extends BaseActivity {

    /** Sent with the fields on save; the record form's detail request sends them too. */
    protected final Map<String, String> recordParams = new HashMap<String, String>();
    private LinearLayout fieldsLayout;
    private final List<Field> fields = new ArrayList<Field>();
    private List<Option> pendingOptions = new ArrayList<Option>();

    public abstract int setSaveAction();

    public abstract void setItems();

    public abstract int getTopTitle();

    @Override
    protected int getLayoutResID() {
        return R.layout.payment_form;
    }

    @Override
    protected void findView() {
        super.findView();
        fieldsLayout = (LinearLayout) findViewById(R.id.payment_form_fields);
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
        Field field = new Field(label, required, key);
        if (type == Common.CustomItemType.COMBOBOX.getValue()) {
            Spinner spinner = new Spinner(this, Spinner.MODE_DROPDOWN);
            spinner.setAdapter(new ArrayAdapter<Option>(this, android.R.layout.simple_spinner_item, pendingOptions));
            for (int i = 0; i < pendingOptions.size(); i++) {
                if (String.valueOf(pendingOptions.get(i).value).equals(value)) {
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
        ((LinearLayout) row).addView(field.input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fields.add(index, field);
        fieldsLayout.addView(row, index);
    }

    /**
     * Adds a field for each of the record's items (keys "name", "label", and "type", "required",
     * "editable" when given), with the entity's value.
     */
    public void addFromItem(List<Map<String, String>> items, Map<String, String> entity) {
        for (Map<String, String> item : items) {
            String type = item.get("type");
            addItem(item.get("label"), type == null ? Common.CustomItemType.TEXT.getValue()
                            : Common.CustomItemType.valueOf(type).getValue(), "true".equals(item.get("required")),
                    !"false".equals(item.get("editable")), item.get("name"), entity.get(item.get("name")));
        }
    }

    /** Asks the action for the record's form with recordParams and adds its fields. */
    public void loadForm(int action) {
        HttpRequestProxy.getInstance().request(CustomerBase.class, action, recordParams, new ToastRequestCallback<CustomerBase>() {
            @Override
            public void success(CustomerBase form) {
                addFromItem(form.getItems(), form.getEntity());
            }
        }, true);
    }

    /** Called once the server has taken the saved values, before the form closes. */
    protected void onSaved(Intent values) {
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
        params.putAll(recordParams);
        final Intent values = new Intent();
        for (Map.Entry<String, String> param : params.entrySet()) {
            values.putExtra(param.getKey(), param.getValue());
        }
        HttpRequestProxy.getInstance().request(Result.class, setSaveAction(), params, new ToastRequestCallback<Result>(R.string.common_load_error) {
            @Override
            public void success(Result result) {
                Utils.showToast(R.string.contract_save_success);
                setResult(RESULT_OK, values);
                onSaved(values);
                finish();
            }
        }, true);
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
            new DatePickerDialog(BaseFormActivity.this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            edit.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
        }
    }
}
