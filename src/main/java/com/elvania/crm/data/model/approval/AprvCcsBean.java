/*
 * Records one entry linking a ccer id and name to a document id, with its own id and an
 * isTemporary int. It also implements DislayNameAccessible and UserIdAccessible by mapping the
 * display name onto ccerName and the user id onto ccerId, so callers using those interfaces read
 * and write the same two fields. Equality, hashing and toString cover all five fields.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.listener.DislayNameAccessible;
import com.elvania.crm.listener.UserIdAccessible;

import java.io.Serializable;

public class AprvCcsBean implements Serializable ,DislayNameAccessible ,UserIdAccessible {
    private long ccerId;
    private String ccerName;
    private long documentId;
    private long id;
    private int isTemporary;

    public AprvCcsBean() {
        super();
    }

    public AprvCcsBean(long ccerId, String ccerName, long documentId, long id, int isTemporary) {
        super();
        this.ccerId = ccerId;
        this.ccerName = ccerName;
        this.documentId = documentId;
        this.id = id;
        this.isTemporary = isTemporary;
    }

    public long getCcerId() {
    
                return ccerId;
    }

    public void setCcerId(long ccerId) {
    
                this.ccerId = ccerId;
    }

    public String getCcerName() {
    
                return ccerName;
    }

    public void setCcerName(String ccerName) {
    
                this.ccerName = ccerName;
    }

    public long getDocumentId() {
    
                return documentId;
    }

    public void setDocumentId(long documentId) {
    
                this.documentId = documentId;
    }

    public long getId() {
    
                return id;
    }

    public void setId(long id) {
    
                this.id = id;
    }

    public int getIsTemporary() {
    
                return isTemporary;
    }

    public void setIsTemporary(int isTemporary) {
    
                this.isTemporary = isTemporary;
    }

    /**
     * Display-name accessors are aliases: setDisplayName goes through setCcerName, so getCcerName
     * and getDisplayName always return the same value.
     */
    @Override
	public String getDisplayName() {
	
				return ccerName;
	}

	@Override
	public void setDisplayName(String name) {
		setCcerName(name);
	}

	/**
	 * Autoboxes the primitive ccerId, so the returned Long is never null; an unset bean gives 0.
	 */
	@Override
	public Long getUserId() {
		
		return ccerId;
	}

	/**
	 * Unboxes the argument into the primitive field, so passing null throws NullPointerException.
	 */
	@Override
	public void setUserId(Long userId) {
		ccerId=userId;
	}

	/**
	 * Uses getClass, so subclass instances never compare equal; the four number fields are checked
	 * before the null-safe name test.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AprvCcsBean that = (AprvCcsBean) o;

		if (ccerId != that.ccerId)
			return false;
		if (documentId != that.documentId)
			return false;
		if (id != that.id)
			return false;
		if (isTemporary != that.isTemporary)
			return false;
		return ccerName != null ? ccerName.equals(that.ccerName) : that.ccerName == null;
	}

	/**
	 * Hashes the same five fields that equals compares, folding each long by xoring its halves.
	 * With every number zero and ccerName null, the result is 0.
	 */
	@Override
	public int hashCode() {
		int result = (int) (ccerId ^ (ccerId >>> 32));
		result = 31 * result + (ccerName != null ? ccerName.hashCode() : 0);
		result = 31 * result + (int) (documentId ^ (documentId >>> 32));
		result = 31 * result + (int) (id ^ (id >>> 32));
		result = 31 * result + isTemporary;
		return result;
	}

	@Override
	public String toString() {
		return "AprvCcsBean{" +
				"ccerId=" + ccerId +
				", ccerName='" + ccerName + '\'' +
				", documentId=" + documentId +
				", id=" + id +
				", isTemporary=" + isTemporary +
				'}';
	}

}
