/*
 * Holds one field of a form template as a mutable, serializable value object: its grid placement
 * (row, column and spans), input rules (required, read-only, length and min/max limits, validation
 * type), its default and displayed values, links to a template, form, related item and source, and
 * a list of selectable values. Accessors only read and write fields; they do no checks or
 * conversions. equals, hashCode and toString each cover all thirty instance fields, so two items
 * are equal only when every field matches.
 */
package com.elvania.crm.data.model.form;

import com.elvania.crm.data.model.approval.CombboxValue;

import java.io.Serializable;
import java.util.List;

/**
 * Equality and hash depend on every mutable field, so changing any field through a setter after
 * the item is put in a HashSet or used as a HashMap key changes its hash and makes it impossible
 * to find there.
 */
public class FormTemplateItem implements Serializable {
	/**
	 * The UID is fixed at 1 rather than computed, so serialized forms stay tied to this number
	 * even when fields are added; changing a field's type can still make older serialized data
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Marks a bundle item when stored in statics; nothing in this class compares against it, so
	 * callers must test getStatics() == IS_BUNDLE_ITEM themselves.
	 */
	public static final int IS_BUNDLE_ITEM = 1;
	/**
	 * 列号
	 */
	private int colNo;
	/**
	 * 跨列
	 */
	private int colSpan;
	/**
	 * 默认值
	 */
	private String defaultValue;
	/**
	 * 字段名
	 */
	private String fieldName;
	/**
	 * 字段类型
	 */
	private int fieldType;
	/**
	 * id
	 */
	private long id;
	/**
	 * 是否删除
	 */
	private int isDelete;
	/**
	 * 是否只读
	 */
	private int isReadonly;
	/**
	 * 是否必填
	 */
	private int isRequire;
	/**
	 * 标题
	 */
	private String label;
	/**
	 * 最大长度
	 */
	private long maxLength;
	/**
	 * 最小值
	 */
	private String minValue;
	/**
	 * 最大值
	 */
	private String maxValue;
	/**
	 * 占位提示
	 */
	private String placeholder;
	/**
	 * 关联表单的id
	 */
	private long relId;
	/**
	 * 行号
	 */
	private int rowNo;
	/**
	 * 跨行
	 */
	private int rowSpan;
	/**
	 * 显示值
	 */
	private String showValue;
	/**
	 * 源id
	 */
	private long sourceId;
	/**
	 * 源显示值
	 */
	private String sourceText;
	/**
	 * 后缀标题
	 */
	private String suffixLabel;
	/**
	 * TAB索引
	 */
	private int tabIndex;
	/**
	 * 表单模板ID
	 */
	private long templateId;
	/**
	 * 验证类型
	 */
	private int validatetype;
	/**
	 * 数据
	 */
	private List<CombboxValue> values;
	/**
	 * 1是捆绑项（见IS_BUNDLE_ITEM）
	 */
	private int statics;
	/**
	 * 表单ID
	 */
	private long documentId;
	/**
	 * 表单模板FormID
	 */
	private long templateFormId;
	/**
	 * 审批时参与计算
	 */
	private int isAprvRelCal;
	/**
	 * 关联字段的类型
	 */
	private int relFieldType;

	/**
	 * Static accessor that returns the fixed serialization UID; it does not depend on any instance
	 * state.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getColNo() {
		return colNo;
	}

	public void setColNo(int colNo) {
		this.colNo = colNo;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsReadonly() {
		return isReadonly;
	}

	public void setIsReadonly(int isReadonly) {
		this.isReadonly = isReadonly;
	}

	public int getIsRequire() {
		return isRequire;
	}

	public void setIsRequire(int isRequire) {
		this.isRequire = isRequire;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * maxLength is a long, unlike the int layout fields, and it takes part in hashCode through the
	 * same high/low-half fold used for the id fields.
	 */
	public long getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(long maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Min and max limits are kept as raw strings; nothing here parses them or checks that min does
	 * not exceed max.
	 */
	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public long getRelId() {
		return relId;
	}

	public void setRelId(long relId) {
		this.relId = relId;
	}

	public int getRowNo() {
		return rowNo;
	}

	public void setRowNo(int rowNo) {
		this.rowNo = rowNo;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public String getShowValue() {
		return showValue;
	}

	public void setShowValue(String showValue) {
		this.showValue = showValue;
	}

	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceText() {
		return sourceText;
	}

	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}

	public String getSuffixLabel() {
		return suffixLabel;
	}

	public void setSuffixLabel(String suffixLabel) {
		this.suffixLabel = suffixLabel;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public int getValidatetype() {
		return validatetype;
	}

	public void setValidatetype(int validatetype) {
		this.validatetype = validatetype;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing elements through it
	 * changes this item's equals and hashCode results.
	 */
	public List<CombboxValue> getValues() {
		return values;
	}

	/**
	 * Stores the caller's list by reference; later changes the caller makes to that list show up
	 * in this item, and null is accepted.
	 */
	public void setValues(List<CombboxValue> values) {
		this.values = values;
	}

	public int getStatics() {
		return statics;
	}

	/**
	 * Any int is accepted; only the value IS_BUNDLE_ITEM (1) has a meaning given by the field's
	 * comment.
	 */
	public void setStatics(int statics) {
		this.statics = statics;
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

	public int getIsAprvRelCal() {
		return isAprvRelCal;
	}

	public void setIsAprvRelCal(int isAprvRelCal) {
		this.isAprvRelCal = isAprvRelCal;
	}

	public int getRelFieldType() {
		return relFieldType;
	}

	public void setRelFieldType(int relFieldType) {
		this.relFieldType = relFieldType;
	}

	/**
	 * Uses getClass() rather than instanceof, so an instance of a subclass is never equal to a
	 * plain FormTemplateItem, even when every field matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		FormTemplateItem that = (FormTemplateItem) o;
		// Primitive fields are compared first, so most mismatches return false before any string
		// or list comparison. Each reference field is compared null-safely: two nulls count as
		// equal, and null against non-null does not. values uses List.equals, so element order and
		// CombboxValue's own equals decide the result.
		return colNo == that.colNo &&
				colSpan == that.colSpan &&
				fieldType == that.fieldType &&
				id == that.id &&
				isDelete == that.isDelete &&
				isReadonly == that.isReadonly &&
				isRequire == that.isRequire &&
				maxLength == that.maxLength &&
				relId == that.relId &&
				rowNo == that.rowNo &&
				rowSpan == that.rowSpan &&
				sourceId == that.sourceId &&
				tabIndex == that.tabIndex &&
				templateId == that.templateId &&
				validatetype == that.validatetype &&
				statics == that.statics &&
				documentId == that.documentId &&
				templateFormId == that.templateFormId &&
				isAprvRelCal == that.isAprvRelCal &&
				relFieldType == that.relFieldType &&
				(defaultValue != null ? defaultValue.equals(that.defaultValue) : that.defaultValue == null) &&
				(fieldName != null ? fieldName.equals(that.fieldName) : that.fieldName == null) &&
				(label != null ? label.equals(that.label) : that.label == null) &&
				(minValue != null ? minValue.equals(that.minValue) : that.minValue == null) &&
				(maxValue != null ? maxValue.equals(that.maxValue) : that.maxValue == null) &&
				(placeholder != null ? placeholder.equals(that.placeholder) : that.placeholder == null) &&
				(showValue != null ? showValue.equals(that.showValue) : that.showValue == null) &&
				(sourceText != null ? sourceText.equals(that.sourceText) : that.sourceText == null) &&
				(suffixLabel != null ? suffixLabel.equals(that.suffixLabel) : that.suffixLabel == null) &&
				(values != null ? values.equals(that.values) : that.values == null);

	}

	/**
	 * Built from exactly the same thirty fields as equals, which keeps equal items giving equal
	 * hashes; if a field is added to one method, it must be added to the other.
	 */
	@Override
	public int hashCode() {
		// Each step multiplies the running value by 31 and adds the next field's hash, a null
		// reference adding 0. Because of that, field order affects the result, and int overflow
		// simply wraps around.
		int result = colNo;
		result = 31 * result + colSpan;
		result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
		result = 31 * result + (fieldName != null ? fieldName.hashCode() : 0);
		result = 31 * result + fieldType;
		// Folds a long into an int by XORing its high and low 32 bits, the same rule Long.hashCode
		// uses; for example, id 1 and id 4294967296 (1L << 32) both add 1, so they collide.
		result = 31 * result + (int) (id ^ (id >>> 32));
		result = 31 * result + isDelete;
		result = 31 * result + isReadonly;
		result = 31 * result + isRequire;
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (int) (maxLength ^ (maxLength >>> 32));
		result = 31 * result + (minValue != null ? minValue.hashCode() : 0);
		result = 31 * result + (maxValue != null ? maxValue.hashCode() : 0);
		result = 31 * result + (placeholder != null ? placeholder.hashCode() : 0);
		result = 31 * result + (int) (relId ^ (relId >>> 32));
		result = 31 * result + rowNo;
		result = 31 * result + rowSpan;
		result = 31 * result + (showValue != null ? showValue.hashCode() : 0);
		result = 31 * result + (int) (sourceId ^ (sourceId >>> 32));
		result = 31 * result + (sourceText != null ? sourceText.hashCode() : 0);
		result = 31 * result + (suffixLabel != null ? suffixLabel.hashCode() : 0);
		result = 31 * result + tabIndex;
		result = 31 * result + (int) (templateId ^ (templateId >>> 32));
		result = 31 * result + validatetype;
		// List.hashCode combines element hashes in order, so the same CombboxValue entries in a
		// different order usually give a different hash.
		result = 31 * result + (values != null ? values.hashCode() : 0);
		result = 31 * result + statics;
		result = 31 * result + (int) (documentId ^ (documentId >>> 32));
		result = 31 * result + (int) (templateFormId ^ (templateFormId >>> 32));
		result = 31 * result + isAprvRelCal;
		result = 31 * result + relFieldType;
		return result;
	}

	/**
	 * String fields are wrapped in single quotes, so a null prints as 'null' and an empty string
	 * as ''; values prints through List.toString, which calls each CombboxValue's toString.
	 */
	@Override
	public String toString() {
		return "FormTemplateItem{" +
				"colNo=" + colNo +
				", colSpan=" + colSpan +
				", defaultValue='" + defaultValue + '\'' +
				", fieldName='" + fieldName + '\'' +
				", fieldType=" + fieldType +
				", id=" + id +
				", isDelete=" + isDelete +
				", isReadonly=" + isReadonly +
				", isRequire=" + isRequire +
				", label='" + label + '\'' +
				", maxLength=" + maxLength +
				", minValue='" + minValue + '\'' +
				", maxValue='" + maxValue + '\'' +
				", placeholder='" + placeholder + '\'' +
				", relId=" + relId +
				", rowNo=" + rowNo +
				", rowSpan=" + rowSpan +
				", showValue='" + showValue + '\'' +
				", sourceId=" + sourceId +
				", sourceText='" + sourceText + '\'' +
				", suffixLabel='" + suffixLabel + '\'' +
				", tabIndex=" + tabIndex +
				", templateId=" + templateId +
				", validatetype=" + validatetype +
				", values=" + values +
				", statics=" + statics +
				", documentId=" + documentId +
				", templateFormId=" + templateFormId +
				", isAprvRelCal=" + isAprvRelCal +
				", relFieldType=" + relFieldType +
				'}';
	}
}
