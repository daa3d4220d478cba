/*
 * Holds one form field as a plain bean: its place in the grid (row, column and their spans), its
 * type code, input limits, read-only and required flags, current value and dropdown options, plus
 * the form, document and template ids it belongs to. Its equals and hashCode both cover every one
 * of its 27 instance fields and nothing inherited, so two items match only when all of them match.
 */
package com.elvania.crm.data.model.form;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.approval.CombboxValue;

import java.util.List;

/**
 * CRM【表单项】实体
 *
 */
@Deprecated
public class FormItem extends DbEntity {

    /**
     * Fixed for Java serialization; changing it makes instances serialized under the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /** 表单字段查重类型 */
    private int checkType;
    /** 列号 */
    private int colNum;
    /** 列跨度 */
    private int colspan;
    /** 描述 */
    private String description;
    /** 默认值 */
    private String defaultValue;
    /** 字段类型，详情请参考枚举值 */
    private int fieldType;
    /** 表单ID */
    private Long formId;
    /** 表单项ID */
    private Long id;
    /** 序列号 */
    private int index;
    /** 标签名 */
    private String label;
    /** 输入字段限制字符长度 */
    private Long maxLength;
    /** 数字输入域最小值 */
    private String minValue;
    /** 数字输入域最大值 */
    private String maxValue;
    /** 表单控件名 */
    private String name;
    /** 是否只读，值包括0（否），1（是），详情请参考枚举值 */
    private int readOnly;
    /** 是否必填，值包括0（否），1（是），详情请参考枚举值 */
    private int required;
    /** 行号 */
    private int rowNum;
    /** 行跨度 */
    private int rowspan;
    /** 关联表主键 */
    private Long relId;
    /** 网络返回时传递的唯一id，不用来做字段判断！ */
    private Long sourceId;
    /** 是否统计，值包括0（否），1（是），详情请参考枚举值 */
    private int statics;
    /** 下拉列表值来源，网络返回时传递 */
    private String sourceStr;
    /** 数字输入域精确位数 */
    private String suffixDesc;
    /** 表单项值 */
    private String value;
    /** 下拉选择框的选项和选项值用 */
    private List<CombboxValue> values;

    /**
     * Primitive, so an unset id reads 0 rather than null, unlike formId, id, relId and sourceId,
     * which are Long and may be null.
     */
    private long documentId;

    /**
     * Also defaults to 0; equals compares it by value and hashCode folds its high and low 32 bits
     * together.
     */
    private long templateFormId;

    /**
     * Leaves every reference field null and every number 0, so callers fill the item through
     * setters.
     */
    public FormItem() {
    }

    /**
     * Takes all 27 fields in declaration order; several neighbouring parameters share a type (ints
     * such as colNum and colspan, Strings such as minValue and maxValue), so a swapped argument
     * compiles without error.
     */
    public FormItem(int checkType, int colNum, int colspan, String description, String defaultValue, int fieldType,
                    Long formId, Long id, int index, String label, Long maxLength, String minValue, String maxValue,
                    String name, int readOnly, int required, int rowNum, int rowspan, Long relId, Long sourceId,
                    int statics, String sourceStr, String suffixDesc, String value, List<CombboxValue> values, long documentId,long templateFormId) {
        this.checkType = checkType;
        this.colNum = colNum;
        this.colspan = colspan;
        this.description = description;
        this.defaultValue = defaultValue;
        this.fieldType = fieldType;
        this.formId = formId;
        this.id = id;
        this.index = index;
        this.label = label;
        this.maxLength = maxLength;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.name = name;
        this.readOnly = readOnly;
        this.required = required;
        this.rowNum = rowNum;
        this.rowspan = rowspan;
        this.relId = relId;
        this.sourceId = sourceId;
        this.statics = statics;
        this.sourceStr = sourceStr;
        this.suffixDesc = suffixDesc;
        this.value = value;
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // up here and alter equals and hashCode.
        this.values = values;
        this.documentId = documentId;
        this.templateFormId = templateFormId;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public int getColspan() {
        return colspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public int getFieldType() {
        return fieldType;
    }

    /**
     * Any int is accepted; FormFieldTypeEnum.valueOf(int) turns it into a constant and yields
     * other for codes it does not know.
     */
    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReadOnly() {
        return readOnly;
    }

    /**
     * No range check; the field comment allows 0 and 1, and any other value is stored as is.
     */
    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public int getRequired() {
        return required;
    }

    /**
     * Like setReadOnly, stores any int without checking it.
     */
    public void setRequired(int required) {
        this.required = required;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public int getRowspan() {
        return rowspan;
    }

    public void setRowspan(int rowspan) {
        this.rowspan = rowspan;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public int getStatics() {
        return statics;
    }

    public void setStatics(int statics) {
        this.statics = statics;
    }

    /**
     * Returns the stored list itself, so edits through it change this item, and it may return null
     * when no options were set.
     */
    public List<CombboxValue> getValues() {
        return values;
    }

    public void setValues(List<CombboxValue> values) {
        this.values = values;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Boxed Long, so it returns null when no limit was set; unboxing it into a long without a
     * check throws NullPointerException.
     */
    public Long getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Long maxLength) {
        this.maxLength = maxLength;
    }

    public String getMinValue() {
        return minValue;
    }

    /**
     * Kept as a String, so numeric limits are not parsed or checked here.
     */
    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public Long getRelId() {
        return relId;
    }

    public void setRelId(Long relId) {
        this.relId = relId;
    }

    public String getSourceStr() {
        return sourceStr;
    }

    public void setSourceStr(String sourceStr) {
        this.sourceStr = sourceStr;
    }

    public String getSuffixDesc() {
        return suffixDesc;
    }

    public void setSuffixDesc(String suffixDesc) {
        this.suffixDesc = suffixDesc;
    }

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public long getTemplateFormId() {
        return templateFormId;
    }

    public void setTemplateFormId(long templateFormId) {
        this.templateFormId = templateFormId;
    }

    /**
     * Field-by-field comparison; nothing from DbEntity is compared, so two items differing only in
     * inherited state are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain FormItem and the relation stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        FormItem formItem = (FormItem) o;

        // Primitive fields are compared with ==; ordering them first lets a mismatch return before
        // any String or list comparison runs.
        if (checkType != formItem.checkType) return false;
        if (colNum != formItem.colNum) return false;
        if (colspan != formItem.colspan) return false;
        if (fieldType != formItem.fieldType) return false;
        if (index != formItem.index) return false;
        if (readOnly != formItem.readOnly) return false;
        if (required != formItem.required) return false;
        if (rowNum != formItem.rowNum) return false;
        if (rowspan != formItem.rowspan) return false;
        if (statics != formItem.statics) return false;
        // The two long ids compare by value, so both default 0 values count as equal.
        if (documentId != formItem.documentId) return false;
        if (templateFormId != formItem.templateFormId) return false;
        // Each reference field follows one null-safe pattern: both null counts as equal, exactly
        // one null as unequal, otherwise equals decides.
        if (description != null ? !description.equals(formItem.description) : formItem.description != null)
            return false;
        if (defaultValue != null ? !defaultValue.equals(formItem.defaultValue) : formItem.defaultValue != null)
            return false;
        // Long values go through Long.equals, so 5L matches 5L even when the boxed objects are
        // different instances.
        if (formId != null ? !formId.equals(formItem.formId) : formItem.formId != null) return false;
        if (id != null ? !id.equals(formItem.id) : formItem.id != null) return false;
        if (label != null ? !label.equals(formItem.label) : formItem.label != null) return false;
        if (maxLength != null ? !maxLength.equals(formItem.maxLength) : formItem.maxLength != null)
            return false;
        if (minValue != null ? !minValue.equals(formItem.minValue) : formItem.minValue != null)
            return false;
        if (maxValue != null ? !maxValue.equals(formItem.maxValue) : formItem.maxValue != null)
            return false;
        if (name != null ? !name.equals(formItem.name) : formItem.name != null) return false;
        if (relId != null ? !relId.equals(formItem.relId) : formItem.relId != null) return false;
        if (sourceId != null ? !sourceId.equals(formItem.sourceId) : formItem.sourceId != null)
            return false;
        if (sourceStr != null ? !sourceStr.equals(formItem.sourceStr) : formItem.sourceStr != null)
            return false;
        if (suffixDesc != null ? !suffixDesc.equals(formItem.suffixDesc) : formItem.suffixDesc != null)
            return false;
        if (value != null ? !value.equals(formItem.value) : formItem.value != null) return false;
        // List.equals needs the same elements in the same order, so reordered dropdown options
        // make items unequal; an empty list and null also differ.
        return values != null ? values.equals(formItem.values) : formItem.values == null;

    }

    /**
     * Combines the same 27 fields that equals checks, so equal items get equal hashes; a field
     * added to one method must be added to the other. Because all fields are mutable, changing any
     * of them while the item is a HashMap key or HashSet member leaves it stored under its old
     * hash.
     */
    @Override
    public int hashCode() {
        // Starts from checkType and multiplies the running total by 31 before adding each next
        // field, letting int overflow wrap.
        int result = checkType;
        result = 31 * result + colNum;
        result = 31 * result + colspan;
        // A null reference contributes 0 at its step.
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        result = 31 * result + fieldType;
        result = 31 * result + (formId != null ? formId.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (maxLength != null ? maxLength.hashCode() : 0);
        result = 31 * result + (minValue != null ? minValue.hashCode() : 0);
        result = 31 * result + (maxValue != null ? maxValue.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + readOnly;
        result = 31 * result + required;
        result = 31 * result + rowNum;
        result = 31 * result + rowspan;
        result = 31 * result + (relId != null ? relId.hashCode() : 0);
        result = 31 * result + (sourceId != null ? sourceId.hashCode() : 0);
        result = 31 * result + statics;
        result = 31 * result + (sourceStr != null ? sourceStr.hashCode() : 0);
        result = 31 * result + (suffixDesc != null ? suffixDesc.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (values != null ? values.hashCode() : 0);
        // Folds a long into an int by XOR of its high and low halves: for documentId 0x100000005,
        // documentId >>> 32 is 1, the XOR is 0x100000004, and the int cast keeps 4.
        result = 31 * result + (int) (documentId ^ (documentId >>> 32));
        result = 31 * result + (int) (templateFormId ^ (templateFormId >>> 32));
        return result;
    }

    /**
     * String fields are wrapped in single quotes and a null one prints as 'null'; the values list
     * prints through its own toString.
     */
    @Override
    public String toString() {
        return "FormItem{" +
                "checkType=" + checkType +
                ", colNum=" + colNum +
                ", colspan=" + colspan +
                ", description='" + description + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", fieldType=" + fieldType +
                ", formId=" + formId +
                ", id=" + id +
                ", index=" + index +
                ", label='" + label + '\'' +
                ", maxLength=" + maxLength +
                ", minValue='" + minValue + '\'' +
                ", maxValue='" + maxValue + '\'' +
                ", name='" + name + '\'' +
                ", readOnly=" + readOnly +
                ", required=" + required +
                ", rowNum=" + rowNum +
                ", rowspan=" + rowspan +
                ", relId=" + relId +
                ", sourceId=" + sourceId +
                ", statics=" + statics +
                ", sourceStr='" + sourceStr + '\'' +
                ", suffixDesc='" + suffixDesc + '\'' +
                ", value='" + value + '\'' +
                ", values=" + values +
                ", documentId=" + documentId +
                ", templateFormId=" + templateFormId +
                '}';
    }
}
