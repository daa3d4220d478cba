/*
 * Checks the three lookups of FormFieldTypeEnum, by display name, by number, and from number to
 * name, with each falling back to other when the input is unknown.
 */
package com.elvania.crm.data.model.form;

import com.elvania.crm.data.model.form.FormConstant.FormFieldTypeEnum;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FormConstantTest {

    @Test
    public void looksUpFieldTypesByNameAndValueFallingBackToOther() {
        // getInstance matches the display name, not the constant's name, so "select_contract" and
        // null both give other.
        assertEquals(FormFieldTypeEnum.select_contract, FormFieldTypeEnum.getInstance("选择相关合同"));
        assertEquals(FormFieldTypeEnum.other, FormFieldTypeEnum.getInstance("select_contract"));
        assertEquals(FormFieldTypeEnum.other, FormFieldTypeEnum.getInstance(null));

        // This valueOf takes the numeric code, unlike the enum's own valueOf(String).
        assertEquals(FormFieldTypeEnum.apply_dep, FormFieldTypeEnum.valueOf(81));
        assertEquals(FormFieldTypeEnum.apply_date, FormFieldTypeEnum.valueOf(82));
        assertEquals(FormFieldTypeEnum.other, FormFieldTypeEnum.valueOf(99));

        assertEquals("附件", FormFieldTypeEnum.getNameByValue(100));
        assertEquals("其他", FormFieldTypeEnum.getNameByValue(50));
    }
}
