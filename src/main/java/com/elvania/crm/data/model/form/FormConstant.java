/*
 * Maps each form field type between an integer code, a Chinese display name and an enum constant,
 * with every lookup falling back to other (code -1) when nothing matches.
 */
package com.elvania.crm.data.model.form;

public class FormConstant {

    /**
     * 表单字段类型枚举
     *
     */
    public enum FormFieldTypeEnum {
        label(0, "标签"),
        number(1, "数字"),
        text(2, "文本"),
        textarea(3, "文本域"),
        date(4, "日期"),
        dateTime(5, "日期时间"),
        combbox(6, "单选"),
        time(7, "时间"),
        select_field(8, "单选框"),
        checkbox_field(9, "复选框"),
        select_dep(10, "选择部门"),
        pro_city(11, "省份和城市"),
        city(12, "城市"),
        dxje_field(13, "大写金额"),
        search_employee(14, "搜索员工"),
        time_view(15, "时间区间"),
        money_input(16, "金额输入"),
        select_customer(17, "选择相关客户"),
        select_contact(18, "选择相关联系人"),
        select_contract(19, "选择相关合同"),
        select_oppo(20, "选择相关商机"),
        select_leads(21,"选择相关销售线索"),
        /**
         * Codes here run 80, 82, 81 out of declaration order; the lookups scan all constants, so
         * that order does not matter.
         */
        applyer(80, "申请人"),
        apply_date(82, "申请日期"),
        apply_dep(81, "申请部门"),
        file(100, "附件"),
        other(-1, "其他");
        /** 表单类型名称 */
        private String name;
        /** 表单类型值 */
        private int value;

        /**
         * Matches the Chinese display name, not the constant name, so getInstance("text") returns
         * other; a null name also gives other.
         */
        public static FormFieldTypeEnum getInstance(String name) {
            if (name != null) {
                for (FormFieldTypeEnum f : FormFieldTypeEnum.values()) {
                    if (name.equals(f.getName())) {
                        return f;
                    }
                }
            }
            return other;
        }

        /**
         * For example 81 gives 申请部门, while an unknown code such as 99 gives 其他.
         */
        public static String getNameByValue(int value) {
            FormFieldTypeEnum[] values = values();
            for (FormFieldTypeEnum fieldTypeEnum : values) {
                if (value == fieldTypeEnum.getValue()) {
                    return fieldTypeEnum.getName();
                }
            }
            return other.getName();
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        FormFieldTypeEnum(int value, String name) {
            this.name = name;
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String), which still throws on an unknown constant name;
         * this int version returns other instead.
         */
        public static FormFieldTypeEnum valueOf(int value) {
            for (FormFieldTypeEnum module : values()) {
                if (module.getValue() == value) {
                    return module;
                }
            }
            return other;
        }
    }
}
