/*
 * Builds an application form from the FormType that the form-type list passes in, and leaves
 * drawing and saving to BaseFormActivity, which posts to the create action.
 */
package com.elvania.crm.activity.approval;

import com.elvania.crm.activity.BaseFormActivity;
import com.elvania.crm.data.constant.Common.CustomItemType;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.form.FormConstant.FormFieldTypeEnum;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.isales.saas.crm.R;

import java.util.List;

/**
 * An approval form (extra "formType"), built on the app's form from its template's fields by
 * their types; submitting it applies for approval along the form's flow.
 */
public class ApprovalFormActivity extends BaseFormActivity {

    private ApprovalFormTypeActivity.FormType type;

    @Override
    protected void findView() {
        type = (ApprovalFormTypeActivity.FormType) getIntent().getSerializableExtra("formType");
        // The form's id goes into recordParams before super.findView runs.
        recordParams.put("formId", String.valueOf(type.id));
        super.findView();
        getTopbarTitle().setText(type.name);
        setTvRightNextText(R.string.approval_submit);
    }

    @Override
    public void setItems() {
        for (FormTemplateItem item : type.items) {
            CustomItemType input = input(FormFieldTypeEnum.valueOf(item.getFieldType()));
            List<CombboxValue> values = item.getValues();
            // Options are added only for combo-box inputs; each option value must parse as an int,
            // and only the first is flagged true, so options ("1","A") and ("2","B") give
            // setValues(1,"A",true) and setValues(2,"B",false).
            for (int i = 0; input == CustomItemType.COMBOBOX && values != null && i < values.size(); i++) {
                setValues(Integer.parseInt(values.get(i).getValue()), values.get(i).getText(), i == 0);
            }
            // isRequire 1 makes the field required, and isReadonly 0 makes it editable.
            addItem(item.getLabel(), input.getValue(), item.getIsRequire() == 1, item.getIsReadonly() == 0,
                    item.getFieldName(), item.getDefaultValue());
        }
    }

    /** The input a field type is entered with. */
    private static CustomItemType input(FormFieldTypeEnum type) {
        // Number and money fields take numbers, both date types take dates, both choice types take
        // a combo box, and every other type takes text.
        switch (type) {
            case number:
            case money_input:
                return CustomItemType.NUMBER;
            case date:
            case apply_date:
                return CustomItemType.DATE;
            case combbox:
            case select_field:
                return CustomItemType.COMBOBOX;
            default:
                return CustomItemType.TEXT;
        }
    }

    @Override
    public int setSaveAction() {
        return R.string.action_approval_create;
    }

    @Override
    public int getTopTitle() {
        return R.string.approval_apply;
    }
}
