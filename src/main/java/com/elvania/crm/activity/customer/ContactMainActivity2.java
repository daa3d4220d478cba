package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.listener.contact.OnContactClickListener;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * A customer contact's home page (extra contactId): the name with a phone and a mail button over
 * the contact's details tab. The tab comes back to it after an edit (request 30003).
 */
public class ContactMainActivity2 extends FragmentActivity implements ScrollTabHolder {

    private ContactDetialsFragment detailsFragment;

    private Long employeeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_main2);
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        employeeId = login == null ? null : login.getEmployeeId();
        detailsFragment = ContactDetialsFragment.newInstance(employeeId, null, true);
        detailsFragment.setScrollTabHolder(this);
        detailsFragment.setFragmentPosition(0);
        getSupportFragmentManager().beginTransaction().add(R.id.contact_main_container, detailsFragment).commit();
        loadContact();
    }

    private void loadContact() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("contactId", String.valueOf(getIntent().getExtras().get("contactId")));
        HttpRequestProxy.getInstance().request(CustomerBase.class, R.string.act_contact_detail, params,
                new SubRequestCallback<CustomerBase>() {
                    @Override
                    public void success(CustomerBase contact) {
                        Utils.dismissDialog();
                        showContact(contact);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        Utils.dismissDialog();
                        Utils.showToast(errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                        Utils.showToast(R.string.request_error);
                    }
                }, true);
    }

    private void showContact(CustomerBase contact) {
        ((TextView) findViewById(R.id.contact_main_name)).setText(contact.getEntity().get("name"));
        findViewById(R.id.contact_main_phone).setOnClickListener(
                new OnContactClickListener(this, contact.getEntity(), employeeId, 0));
        findViewById(R.id.contact_main_mail).setOnClickListener(
                new OnContactClickListener(this, contact.getEntity(), employeeId, 2));
        detailsFragment.setData(contact);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30003 && resultCode == Activity.RESULT_OK) {
            loadContact();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int page) {
    }

    @Override
    public void onHeaderScroll(boolean isRefreshing, int value, int page) {
    }

    /** The name bar sits above the tab, so the list needs no spacer. */
    @Override
    public int getHeaderHeight() {
        return 0;
    }
}
