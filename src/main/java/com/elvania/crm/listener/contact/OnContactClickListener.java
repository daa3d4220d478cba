/*
 * Turns a contact's phone numbers or email address into a pick list and acts on the entry the user
 * chooses. Either constructor copies the contact's non-empty mobile and tel (mode 0) or email
 * (mode 2) into dataList, and tags each entry with that mode's type code. On a click, onClick
 * shows the list in a ListDialog and registers this object as its item listener, so onItemClick
 * later reads the tag back to dial the number or start an email. The activity must be a
 * FragmentActivity, since both handlers cast it.
 */
package com.elvania.crm.listener.contact;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.adapter.customer.ContactsDialogAdapter;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.util.EmailUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnContactClickListener implements OnClickListener, OnItemClickListener {

    private Activity activity;

    private ListDialog mDialog;

    private Long employeeId;

    /**
     * Entries offered in the dialog; type 0 is a phone number and type 2 an email, the only two
     * codes onItemClick acts on.
     */
    private List<ContactsDialogData> dataList;

    private Map<String, String> entity;

    private CustomerContact customerContact;

    /**
     * Map-backed variant: reads the keys "mobile", "tel" and "email" and also logs a MobclickAgent
     * event for the chosen mode. Any mState other than 0 or 2 leaves the list empty, so a click
     * only shows the not-found toast.
     */
    public OnContactClickListener(Activity activity, Map<String, String> item, Long employeeId, int mState) {
        this.activity = activity;
        this.employeeId = employeeId;
        dataList = new ArrayList<ContactsDialogData>();
        this.entity = item;
        switch (mState) {
        case 0:
            MobclickAgent.onEvent(activity, "w_Telephone");
            String mobile = item.get("mobile");
            String tel = item.get("tel");

            // Mobile is added before tel, so it becomes the first row; an absent or empty value is
            // skipped, and when both are empty the list stays empty.
            if (StringUtils.hasLength(mobile)) {
                dataList.add(new ContactsDialogData(0, mobile));
            }

            if (StringUtils.hasLength(tel)) {
                dataList.add(new ContactsDialogData(0, tel));
            }
            break;
        case 2:
            MobclickAgent.onEvent(activity, "w_mail");
            String mail = item.get("email");
            if (StringUtils.hasLength(mail)) {
                dataList.add(new ContactsDialogData(2, mail));
            }
            break;
        default:
            break;
        }
    }



    /**
     * Builds the same list from a CustomerContact's getters, but logs no analytics event.
     */
    public OnContactClickListener(Activity activity, CustomerContact item, Long employeeId, int mState) {
        this.activity = activity;
        this.employeeId = employeeId;
        dataList = new ArrayList<ContactsDialogData>();
        this.customerContact = item;
        switch (mState) {
            case 0:
                String mobile = item.getMobile();
                String tel = item.getTel();

                if (StringUtils.hasLength(mobile)) {
                    dataList.add(new ContactsDialogData(0, mobile));
                }

                if (StringUtils.hasLength(tel)) {
                    dataList.add(new ContactsDialogData(0, tel));
                }
                break;
            case 2:
                String mail = item.getEmail();
                if (StringUtils.hasLength(mail)) {
                    dataList.add(new ContactsDialogData(2, mail));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Without an activity there is nothing to host a dialog; the exit trace call is repeated
        // here so every return path closes the event opened above.
        if (activity == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        if (dataList != null && dataList.size() > 0) {
            // A new dialog is built on every click and kept in mDialog so onItemClick can dismiss
            // it.
            mDialog = new ListDialog((FragmentActivity) activity);
            mDialog.setAdapter(new ContactsDialogAdapter(activity, dataList));
            mDialog.setOnItemClickListener(this);
            mDialog.show();
        } else {
            Utils.showToast(R.string.contacts_not_found_contact);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (mDialog != null) mDialog.dismiss();
        // position indexes dataList directly, which holds because the dialog's adapter was built
        // from this same list.
        int type = dataList.get(position).getDataType();
        String data = dataList.get(position).getData();
        switch (type) {
        case 0:
            PhoneUtils.callHbyPhone((FragmentActivity) activity, data);
            break;
        case 2:
            EmailUtil.sendMail(this.activity, data, employeeId);
            break;
        default:
            break;
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}
