/*
 * Maps an in-app system notification to a row of the ORMLite table im_system_alert and turns its
 * JSON content into a display title. The notification kind is stored in messageType as a Type
 * constant name; getType parses it back and falls back to none. The static getTitle takes a type
 * name and JSON, deserializes the JSON with Gson into a payload class chosen by the type, and
 * derives the title either inside the switch or in the if/else chain after it. Any failure there
 * yields whatever title was set so far, often null.
 */
package com.netease.notification;

import android.content.Context;
import android.text.SpannableString;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.netease.helper.CustomNotificationDaoImpl;
import com.netease.helper.CustomNotificationManager;
import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.db.DatabaseFieldChange;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DatabaseTable(daoClass = CustomNotificationDaoImpl.class, tableName = "im_system_alert")
public class CustomNotification extends DbEntity implements Cloneable {
	
	/**
	 * Values are not unique: every alter_* constant uses 70001, and user_enabled through
	 * user_update repeat 70018 to 70020 of the contract notify constants. So a constant is
	 * identified by its name, which is what messageType stores, not by value.
	 */
	public  static enum  Type{
		none(0),
        email(70000),
        alter(70001),
        alter_reply(70001),
        alter_dynamic(70001),
        alter_like(70001),
        alter_comment(70001),
        scheduled(70002),
        examine(70003),
        workreport(70004),
        customer_pool(70005),
        contacter(70006),
        leads(70007),
        opportunity(70008),
        contract(70009),
        feedback(70010),
        calendar(70011),
        near_customer(70012),
        version_announcement(70013),
        user_add(70014),
        user_enabled(70018),
        user_disabled(70019),
        user_update(70020),
        dept_update(70015),
        dept_add(70016),
        dept_remove(70017),
        contractBeforeEnddateNotify(70018),
        contractEnddateMoneyNotify(70019),
        contractRemitNotify(70020),
        contractBeforePlanDateNotify(70021),
        mmkt(70022),
        workreportTips(70023);
        
        public int value;
        private Type(int value) {
          this.value = value;
        }
        
	};
	
    public static final String USER_ID = "userId";
    public static final String CREATED_TIME = "createdTime";
    public static final String CONTENT = "content";
    /**
     * TYPE holds "module", the same name that messageType gives as its oldColumnName.
     */
    public static final String TYPE = "module";
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @DatabaseField
    private String dataId;

    @DatabaseField
	private Long senderId;

    @DatabaseField
    private Long userId;

    @DatabaseField
    private String content;

    @DatabaseField
    @DatabaseFieldChange(oldColumnName = "module")
    private String messageType;

    @DatabaseField
    private Long createdTime;

    @DatabaseField
    private boolean read;

    public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	/**
	 * Stores the constant name, e.g. Type.alter_like becomes "alter_like", which getType turns
	 * back into the constant.
	 */
	public void setType(Type type){
        this.messageType = type.name();
        
    }


    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Type.valueOf is case sensitive: "scheduled" gives scheduled, while "SCHEDULED" is logged and
     * gives none. A null messageType returns none without logging.
     */
    public Type getType() {
        try {
            if (messageType != null) {
                return Type.valueOf(messageType);
            }
        } catch (IllegalArgumentException e) {
        	logger.error(Utils.getStackTrace(e));
            return Type.none;
        }
        return Type.none;
    }

    /**
     * Stores the string unchecked. A value that names no constant is kept as is and only shows up
     * later as none from getType.
     */
    public void setModule(String module) {
        this.messageType = module;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * 获取消息标题
     */
    public static String getTitle(Context context, String type, String json) {
        // Starts null so that a type with no title logic, or an early failure, returns null.
        String title = null;
        try {
        	Gson gson = new Gson();
        	// Each payload variable stays null unless its case assigns it. The chain after the
        	// switch tests them in order and uses the first non-null one. Announcement and email
        	// are not in that chain, so their cases set title directly.
        	Announcement announcement = null;
        	Alter alter = null;
        	Email email = null;
        	Examine examine = null;
        	Scheduled scheduled = null;
        	WorkReport workReport = null;
        	CustomerPool customerPool = null;
        	Contacter contacter = null;
        	Leads leads = null;
        	Opportunity opportunity = null;
        	Contract contract = null;
        	Schedlue schedlue = null;
        	Customer customer = null;
        	MicroMarketing mmkt = null;
        	
			// type must be an exact constant name. A null or unknown name throws here, and the
			// outer catch makes the method return null. Constants without a case, such as
			// user_* and dept_*, also return null.
			switch (Type.valueOf(type)) {
			case version_announcement:
				
				// The announcement text itself becomes the title.
				announcement = gson.fromJson(json, Announcement.class);
				title = announcement.getAnnouncement();
				break;
			case alter:
				// For every alter_* case the title is a format string from resources. The sender
				// name is filled into it after the switch.
				alter = gson.fromJson(json, Alter.class);
				title = context.getString(R.string.im_system_alert_dynamic_at_me);
				break;
			case alter_like:
				alter = gson.fromJson(json, Alter.class);
				title = context.getString(R.string.im_system_alert_dynamic_like);
				break;
			case alter_reply:
				alter = gson.fromJson(json, Alter.class);
				title = context.getString(R.string.im_system_alert_dynamic_reply_me);
				break;
			case alter_comment:
				alter = gson.fromJson(json, Alter.class);
				title = context.getString(R.string.im_system_alert_dynamic_comment_me);
				break;
			case alter_dynamic:
				alter = gson.fromJson(json, Alter.class);
				title = context.getString(R.string.im_system_alert_dynamic_new);
				break;
			case email:
				try {
					// The anonymous TypeToken subclass keeps the generic type List<Email>, so Gson
					// builds a list of Email rather than untyped maps.
					java.lang.reflect.Type typeEmail = new TypeToken<List<Email>>(){}.getType();  
					
					List<Email> emails = gson.fromJson(json, typeEmail);
					
					// The last email in the list is used. An empty list makes get(-1) throw, which
					// falls through to the single-object parse.
					email = emails.get(emails.size()-1);
				} catch (Exception e) {
					// content may be a single email object instead of a list
					try {
						email = gson.fromJson(json, Email.class);
					} catch (Exception e2) {
					}
				}
				
				// If both parses failed, email is still null and this call throws. The outer catch
				// then returns null.
				title = email.getSubject();
				break;
			case examine:
				// This case and the ones below up to mmkt only parse the payload. The title comes
				// from the chain after the switch.
				examine = gson.fromJson(json, Examine.class);
				break;
			case scheduled:
				scheduled = gson.fromJson(json, Scheduled.class);
				break;
			case workreport:
				workReport = gson.fromJson(json, WorkReport.class);
				break;
			case customer_pool:
				customerPool = gson.fromJson(json, CustomerPool.class);
				break;
			case contacter:
				contacter = gson.fromJson(json, Contacter.class);
				break;
			case leads:
				leads = gson.fromJson(json, Leads.class);
				break;
			case opportunity:
				opportunity = gson.fromJson(json, Opportunity.class);
				break;
			case contract:
			case contractBeforeEnddateNotify:
			case contractEnddateMoneyNotify:
			case contractRemitNotify:
			case contractBeforePlanDateNotify:
				contract = gson.fromJson(json, Contract.class);
				break;
			case calendar:
				schedlue = gson.fromJson(json, Schedlue.class);
				break;
			case near_customer:
				customer = gson.fromJson(json, Customer.class);
				break;
			case mmkt:
				mmkt = gson.fromJson(json, MicroMarketing.class);
				break;
			case feedback:
				// Feedback content is read with the Contract class and its getMsg text is used
				// directly.
				title = gson.fromJson(json, Contract.class).getMsg();
				break;
			case workreportTips:
				// Uses the title field of the WorkReport payload, unlike workreport, which goes
				// through CustomNotificationManager.
				title = gson.fromJson(json, WorkReport.class).getTitle();
				break;
			}

            if (alter != null) {
                int height = Float.valueOf(
                        context.getResources().getDimension(R.dimen.emotion_size_small)).intValue();
                EmojiUtils.getExpressionString(alter.getTitle(), height);
                
            	// A missing sender name formats as an empty one, not as "null".
            	String fromName = alter.getFromName() == null ? "" : alter.getFromName();
            	// Fills the sender name into the resource pattern. For a pattern such as "%s
            	// liked" and fromName "Ann", this gives "Ann liked". Should formatting throw, the
            	// outer catch returns the unformatted pattern still held in title.
            	String formattedTitle = String.format(title,fromName);
            	SpannableString styledTitle=new SpannableString(formattedTitle);
            	// The color span covers the first fromName.length() characters, which only matches the
            	// name if the format string puts it first.
            	SpanUtil.setTextColor(styledTitle, 0, fromName.length(), context.getResources().getColor(R.color.dark_blue));
            	
            	title = styledTitle.toString();
            } else if (examine != null) {
                title = examine.getMsg();
            } else if (scheduled != null) {
                // Scheduled and work-report titles are built by the CustomNotificationManager
                // singleton from the parsed payload.
                title = CustomNotificationManager.getInstance().getScheduledTitle(scheduled);
            } else if (workReport != null) {
                title = CustomNotificationManager.getInstance().getWorkReportTitle(workReport);
            } else if (customerPool != null) {
            	title = customerPool.getMsgInfo();
            } else if (contacter != null) {
            	title = contacter.getMsgInfo();
            } else if (leads != null) {
            	title = leads.getMsgInfo();
            } else if (opportunity != null) {
            	title = opportunity.getMsgInfo();
            } else if (contract != null) {
            	title = contract.getMsgInfo();
            } else if (schedlue != null) {
            	title = "请及时处理待办事项";
            } else if (customer != null) {
            	// The count is appended as text; a getNum of 3 gives "您附近还有3家客户可去拜访".
            	title = "您附近还有"+customer.getNum()+"家客户可去拜访";
            } else if (mmkt != null) {
            	title = mmkt.getMsgphone();
            }
        } catch (Exception e) {
            // Catches bad JSON, unknown type names and null payloads alike. title keeps the last
            // value assigned before the failure.
            e.printStackTrace();
        }

        return title;
    }

    /**
     * 浅拷贝
     */
    @Override
    public Object clone() {
        // Object.clone copies each field value. The String and Long fields are immutable, so a
        // setter on one copy does not change the other. The logger reference is shared.
        Object copy = null;
        try {
            copy =  super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Null only if super.clone throws CloneNotSupportedException. Callers must cast the result
        // to CustomNotification.
        return copy;
    }

    @Override
    public String toString() {
        // Lists every column field of this class and leaves out the logger. Nulls print as "null".
        return "CustomNotification{" +
                "dataId='" + dataId + '\'' +
                ", senderId=" + senderId +
                ", userId=" + userId +
                ", content='" + content + '\'' +
                ", messageType='" + messageType + '\'' +
                ", createdTime=" + createdTime +
                ", read=" + read +
                '}';
    }
}
