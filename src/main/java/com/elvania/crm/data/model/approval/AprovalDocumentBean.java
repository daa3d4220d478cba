/*
 * Models one approval document as a mutable serializable bean: id and code, dates kept as strings,
 * department and display names, cc, confirm and read flags, state with its description, and the
 * current and earlier approvers both as id strings and as ApproverBean lists, plus operate-status
 * enum values. It is filled either all at once through the twenty-argument constructor or field by
 * field through the setters. Equality and hashing cover all twenty fields, so two beans match only
 * when every field agrees. toString prints the same fields in declaration order.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.data.constant.ApprovalConstant;

import java.io.Serializable;
import java.util.List;

/**
 * No field is checked or defaulted beyond Java's own zero, false and null values, so readers must
 * handle null strings and lists.
 */
public class AprovalDocumentBean implements Serializable{

	private String approverUserIds;                  // 审批人ids
	private String code;                                   // 审批编号
	private String createOn;                          // 创建日期
	private String depName;                       // 部门
	private String displayName;                // 展示名称
	private String hisApproverUserIds;        // 之前的审批人ids
	private String icon;                                  // 头像地址
	private long id;                                           // 审批单ID
	private int isCc;                                         // 当前用户是不是抄送人
	private int isConfirm;                                  // 是否需要确认
	private boolean isRead;                              // （当前用户）该审批单是否已读
	private String modifyOn;                          // 修改日期
	private String name;                                  // 审批单名称
	private int readCount;                                // 已读人的数量
	private int state;                                          // 审批单状态
	private String stateDes;                             // 审批单状态描述
	private long userId;                                     // 用户ID
	private List<ApproverBean> approvers;      // 对应当前条目的处理人
	private List<ApproverBean> hisApprovers;  // 之前的处理人
	/**
	 * Holds ApprovalConstant.OperateStatusEnum constants; enum equality is identity, so list
	 * comparison below needs the same constants in the same order.
	 */
	private List<ApprovalConstant.OperateStatusEnum> operateStatus;// 操作按钮状态

	public AprovalDocumentBean() {}

	/**
	 * Assigns each argument to the field of the same name without copying or validating. The three
	 * lists are kept by reference, so later changes to a caller's list show up here and in equals,
	 * hashCode and toString. Arguments follow field declaration order, so swapping two adjacent
	 * String or int arguments compiles but fills the wrong fields.
	 */
	public AprovalDocumentBean(String approverUserIds, String code, String createOn, String depName, String displayName, String hisApproverUserIds, String icon,
            long id, int isCc, int isConfirm, boolean isRead, String modifyOn, String name, int readCount, int state, String stateDes, long userId,
            List<ApproverBean> approvers, List<ApproverBean> hisApprovers, List<ApprovalConstant.OperateStatusEnum> operateStatus) {
		super();
		this.approverUserIds = approverUserIds;
		this.code = code;
		this.createOn = createOn;
		this.depName = depName;
		this.displayName = displayName;
		this.hisApproverUserIds = hisApproverUserIds;
		this.icon = icon;
		this.id = id;
		this.isCc = isCc;
		this.isConfirm = isConfirm;
		this.isRead = isRead;
		this.modifyOn = modifyOn;
		this.name = name;
		this.readCount = readCount;
		this.state = state;
		this.stateDes = stateDes;
		this.userId = userId;
		this.approvers = approvers;
		this.hisApprovers = hisApprovers;
		this.operateStatus = operateStatus;
	}

	public String getApproverUserIds() {
    
                return approverUserIds;
    }

    public void setApproverUserIds(String approverUserIds) {
    
                this.approverUserIds = approverUserIds;
    }

    public String getCode() {
    
                return code;
    }

    public void setCode(String code) {
    
                this.code = code;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    public String getDepName() {
    
                return depName;
    }

    public void setDepName(String depName) {
    
                this.depName = depName;
    }

    public String getDisplayName() {
    
                return displayName;
    }

    public void setDisplayName(String displayName) {
    
                this.displayName = displayName;
    }

    public String getHisApproverUserIds() {
    
                return hisApproverUserIds;
    }

    public void setHisApproverUserIds(String hisApproverUserIds) {
    
                this.hisApproverUserIds = hisApproverUserIds;
    }

    public String getIcon() {
    
                return icon;
    }

    public void setIcon(String icon) {
    
                this.icon = icon;
    }

    public long getId() {
    
                return id;
    }

    public void setId(long id) {
    
                this.id = id;
    }

    public int getIsCc() {
    
                return isCc;
    }

    public void setIsCc(int isCc) {
    
                this.isCc = isCc;
    }

    public int getIsConfirm() {
    
                return isConfirm;
    }

    public void setIsConfirm(int isConfirm) {
    
                this.isConfirm = isConfirm;
    }

    /**
     * Named isIsRead because the field is isRead; under JavaBeans naming this exposes a boolean
     * property called isRead, paired with setIsRead.
     */
    public boolean isIsRead() {
    
                return isRead;
    }

    public void setIsRead(boolean isRead) {
    
                this.isRead = isRead;
    }

    public String getName() {
    
                return name;
    }

    public void setName(String name) {
    
                this.name = name;
    }

    public int getReadCount() {
    
                return readCount;
    }

    public void setReadCount(int readCount) {
    
                this.readCount = readCount;
    }

    public int getState() {
    
                return state;
    }

    public void setState(int state) {
    
                this.state = state;
    }

    public String getStateDes() {
    
                return stateDes;
    }

    public void setStateDes(String stateDes) {
    
                this.stateDes = stateDes;
    }

    public long getUserId() {
    
                return userId;
    }

    public void setUserId(long userId) {
    
                this.userId = userId;
    }

    public List<ApproverBean> getApprovers() {
    
                return approvers;
    }

    public void setApprovers(List<ApproverBean> approvers) {
    
                this.approvers = approvers;
    }

    public List<ApproverBean> getHisApprovers() {
    
                return hisApprovers;
    }

    public void setHisApprovers(List<ApproverBean> hisApprovers) {
    
                this.hisApprovers = hisApprovers;
    }

    public List<ApprovalConstant.OperateStatusEnum> getOperateStatus() {
    
                return operateStatus;
    }

    public void setOperateStatus(List<ApprovalConstant.OperateStatusEnum> operateStatus) {
    
                this.operateStatus = operateStatus;
    }

	public String getModifyOn() {
	
				return modifyOn;
	}

	public void setModifyOn(String modifyOn) {
	
				this.modifyOn = modifyOn;
	}

	/**
	 * Uses getClass rather than instanceof, so an instance of any subclass never equals an
	 * AprovalDocumentBean and symmetry holds. Primitive fields are compared first, then each
	 * reference field null-safely.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// A null argument is caught here, so equals(null) returns false instead of throwing.
		if (o == null || getClass() != o.getClass())
			return false;

		AprovalDocumentBean that = (AprovalDocumentBean) o;

		if (id != that.id)
			return false;
		if (isCc != that.isCc)
			return false;
		if (isConfirm != that.isConfirm)
			return false;
		if (isRead != that.isRead)
			return false;
		if (readCount != that.readCount)
			return false;
		if (state != that.state)
			return false;
		if (userId != that.userId)
			return false;
		// Each reference test treats two nulls as equal and null against non-null as different.
		// For example, approverUserIds null on both sides passes, but null on only one side
		// returns false.
		if (approverUserIds != null ? !approverUserIds.equals(that.approverUserIds) : that.approverUserIds != null)
			return false;
		if (code != null ? !code.equals(that.code) : that.code != null)
			return false;
		if (createOn != null ? !createOn.equals(that.createOn) : that.createOn != null)
			return false;
		if (depName != null ? !depName.equals(that.depName) : that.depName != null)
			return false;
		if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
			return false;
		if (hisApproverUserIds != null ? !hisApproverUserIds.equals(that.hisApproverUserIds) : that.hisApproverUserIds != null)
			return false;
		if (icon != null ? !icon.equals(that.icon) : that.icon != null)
			return false;
		if (modifyOn != null ? !modifyOn.equals(that.modifyOn) : that.modifyOn != null)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		if (stateDes != null ? !stateDes.equals(that.stateDes) : that.stateDes != null)
			return false;
		// Lists compare by List.equals: same size and pairwise equal elements in order. So
		// approvers [A, B] and [B, A] differ, and element equality comes from each element's own
		// equals.
		if (approvers != null ? !approvers.equals(that.approvers) : that.approvers != null)
			return false;
		if (hisApprovers != null ? !hisApprovers.equals(that.hisApprovers) : that.hisApprovers != null)
			return false;
		return operateStatus != null ? operateStatus.equals(that.operateStatus) : that.operateStatus == null;
	}

	/**
	 * Folds the same twenty fields that equals compares, using the 31 multiplier, so equal beans
	 * always hash alike. Every field is mutable, so changing one after the bean is stored in a
	 * HashSet or used as a HashMap key leaves it under its old hash, and lookups then miss it.
	 */
	@Override
	public int hashCode() {
		// Null fields contribute 0. A bean with all reference fields null, all numbers zero and
		// isRead false therefore hashes to 0.
		int result = approverUserIds != null ? approverUserIds.hashCode() : 0;
		result = 31 * result + (code != null ? code.hashCode() : 0);
		result = 31 * result + (createOn != null ? createOn.hashCode() : 0);
		result = 31 * result + (depName != null ? depName.hashCode() : 0);
		result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
		result = 31 * result + (hisApproverUserIds != null ? hisApproverUserIds.hashCode() : 0);
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		// A long is folded into an int by xoring its high and low 32 bits. Id 5 gives 5, while id
		// 4294967297, with high word 1 and low word 1, gives 0.
		result = 31 * result + (int) (id ^ (id >>> 32));
		result = 31 * result + isCc;
		result = 31 * result + isConfirm;
		// The boolean contributes 1 for true and 0 for false.
		result = 31 * result + (isRead ? 1 : 0);
		result = 31 * result + (modifyOn != null ? modifyOn.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + readCount;
		result = 31 * result + state;
		result = 31 * result + (stateDes != null ? stateDes.hashCode() : 0);
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		result = 31 * result + (approvers != null ? approvers.hashCode() : 0);
		result = 31 * result + (hisApprovers != null ? hisApprovers.hashCode() : 0);
		result = 31 * result + (operateStatus != null ? operateStatus.hashCode() : 0);
		return result;
	}

	/**
	 * String fields are wrapped in single quotes, so a null string prints as 'null' and cannot be
	 * told from the text null; lists print through their own toString.
	 */
	@Override
	public String toString() {
		return "AprovalDocumentBean{" +
				"approverUserIds='" + approverUserIds + '\'' +
				", code='" + code + '\'' +
				", createOn='" + createOn + '\'' +
				", depName='" + depName + '\'' +
				", displayName='" + displayName + '\'' +
				", hisApproverUserIds='" + hisApproverUserIds + '\'' +
				", icon='" + icon + '\'' +
				", id=" + id +
				", isCc=" + isCc +
				", isConfirm=" + isConfirm +
				", isRead=" + isRead +
				", modifyOn='" + modifyOn + '\'' +
				", name='" + name + '\'' +
				", readCount=" + readCount +
				", state=" + state +
				", stateDes='" + stateDes + '\'' +
				", userId=" + userId +
				", approvers=" + approvers +
				", hisApprovers=" + hisApprovers +
				", operateStatus=" + operateStatus +
				'}';
	}
}
