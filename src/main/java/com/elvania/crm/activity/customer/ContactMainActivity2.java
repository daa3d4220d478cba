/*
 * Shows a customer contact's page: its name, a phone button, a mail button, and two tabs for
 * details and related info. loadContact fetches the contact. On success, it stores the contact and
 * wires the buttons. On an error or failure, it only shows a toast. Either way it then calls
 * showContent. getFragments builds the tabs from the contact field, so on a failed load the tabs
 * get null data. After a successful edit (request 30003), the contact is reloaded and pushed into
 * the existing details fragment. The OK result is then passed on to the caller.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.BaseHomePageActivity;
import com.elvania.crm.adapter.customer.RightMenuListAdapter.RightMenuListItem;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.fragment.customer.RelatedInfoFragment;
import com.elvania.crm.listener.contact.OnContactClickListener;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * A customer contact's home page (extra contactId): the name with a phone and a mail button over
 * two tabs, the contact's details and its related info (tasks, mails, documents...). The tabs are
 * made once the contact has loaded or failed to; the details tab comes back to it after an edit
 * (request 30003).
 */
public class ContactMainActivity2 extends BaseHomePageActivity {

    /**
     * Null until getFragments runs. showContact checks for null before it passes the new data in.
     */
    private ContactDetialsFragment detailsFragment;

    /**
     * Null until a load succeeds. getFragments checks for null before reading the name or customer
     * id.
     */
    private CustomerBase contact;

    /**
     * Null when no login is stored. It is then passed on as null to the listeners and fragments.
     */
    private Long employeeId;

    @Override
    protected int getLayoutResID() {
        return R.layout.contact_main2;
    }

    @Override
    protected void findView() {
        super.findView();
        Login login = preferces.getLogin();
        // The employee id is read before loadContact, so the callbacks and getFragments can use
        // it.
        employeeId = login == null ? null : login.getEmployeeId();
        setTvLeft(R.string.back, 0);
        loadContact();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void loadContact() {
        Map<String, String> params = new HashMap<String, String>();
        // The value is read with get() and String.valueOf, so a numeric extra and a text extra
        // both become text. A missing extra becomes "null".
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
                        // The page content is still shown after an error, with no contact set.
                        showContent();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                        Utils.showToast(R.string.request_error);
                        showContent();
                    }
                }, true);
    }

    private void showContact(CustomerBase contact) {
        this.contact = contact;
        ((TextView) findViewById(R.id.contact_main_name)).setText(contact.getEntity().get("name"));
        // The phone and mail buttons share one listener class. They differ only in the last
        // argument.
        findViewById(R.id.contact_main_phone).setOnClickListener(
                new OnContactClickListener(this, contact.getEntity(), employeeId, 0));
        findViewById(R.id.contact_main_mail).setOnClickListener(
                new OnContactClickListener(this, contact.getEntity(), employeeId, 2));
        // This is true only on a reload after the tabs exist. On the first load, the contact field
        // set above feeds getFragments instead.
        if (detailsFragment != null) {
            detailsFragment.setData(contact);
        }
        showContent();
    }

    /** The details, then the related info of the contact (its customer's id for the call records). */
    @Override
    protected List<Fragment> getFragments() {
        // Keeps the details fragment in the field so that a later reload can update it in place.
        detailsFragment = ContactDetialsFragment.newInstance(employeeId, contact, true);
        RelatedInfoFragment related = RelatedInfoFragment.newInstance(employeeId,
                String.valueOf(getIntent().getExtras().get("contactId")),
                contact == null ? null : contact.getEntity().get("name"), Common.Module.CONTACT);
        // Sets the id of the contact's own customer on the related-info tab, so the tab can look
        // up records by customer.
        related.setCustomerId(contact == null ? null : contact.getEntity().get("customerId"));
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(detailsFragment);
        fragments.add(related);
        // Each fragment's index becomes its tab position, in the same order as getTitles. Both
        // fragments must implement IScrollList, or the cast fails.
        for (int i = 0; i < fragments.size(); i++) {
            ((IScrollList) fragments.get(i)).setScrollTabHolder(this);
            ((IScrollList) fragments.get(i)).setFragmentPosition(i);
        }
        return fragments;
    }

    @Override
    protected String[] getTitles() {
        // The order must match getFragments: details first, then related info.
        return new String[] {getString(R.string.contact_details), getString(R.string.related_info)};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 30003 is the request code for the edit screen. On OK, the contact is refetched and the
        // change is reported to whoever opened this page.
        if (requestCode == 30003 && resultCode == Activity.RESULT_OK) {
            loadContact();
            setResult(RESULT_OK);
        }
    }

    @Override
    protected View findHeadView() {
        return findViewById(R.id.contact_main_header);
    }

    @Override
    protected SlidingTabIndicator findTabIndicator() {
        return (SlidingTabIndicator) findViewById(R.id.contact_main_tabs);
    }

    @Override
    protected ViewPager findViewPager() {
        return (ViewPager) findViewById(R.id.contact_main_pager);
    }

    /** The page has no menu drawer. */
    @Override
    protected View findRightMenu() {
        // With a null drawer and null lists, the menu methods below return empty lists or do
        // nothing.
        return null;
    }

    @Override
    protected ListView findRightMenuListTop() {
        return null;
    }

    @Override
    protected ListView findRightMenuListBottom() {
        return null;
    }

    @Override
    protected DrawerLayout findDrawerLayout() {
        return null;
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsTop() {
        return new ArrayList<RightMenuListItem>();
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsBottom() {
        return new ArrayList<RightMenuListItem>();
    }

    @Override
    protected void onMenuItemClick(RightMenuListItem item, AdapterView<?> parent, long id) {
    }

    /**
     * Changing tabs triggers no extra work.
     */
    @Override
    protected void changePage(int currentItem) {
    }
}
