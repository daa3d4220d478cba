/*
 * Lists a record's related rows, fetched as plain string maps, and picks one of two server actions
 * by the type argument: contacts are requested by ids, documents by module and itemId. Each
 * returned map gets a derived detail entry and is shown as a two-line row of name and detail
 * through a SimpleAdapter backed by rows. Tapping a contact opens it with request code 1, and a
 * RESULT_OK return reloads the list. Tapping a document does nothing.
 */
package com.elvania.crm.fragment.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.customer.RelatedInfoFragment.RelatedInfoItem;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A record's documents, or a customer's contacts (arguments type, module, itemId, name), as the
 * server lists them; a contact's row opens the contact's home page, and an edit there reloads them.
 */
public class RelatedRecordsFragment extends CommonFragment implements AdapterView.OnItemClickListener {

    /**
     * Backing list of the SimpleAdapter. Each load clears and refills it in place, so the adapter
     * keeps pointing at the same list.
     */
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;

    public static RelatedRecordsFragment newInstance(int type, String module, String itemId, String name) {
        RelatedRecordsFragment f = new RelatedRecordsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("module", module);
        args.putString("itemId", itemId);
        args.putString("name", name);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.related_records;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        getTopbarTitle().setText(getArguments().getString("name"));
        ListView list = (ListView) contentView.findViewById(R.id.related_records_list);
        list.setEmptyView(contentView.findViewById(R.id.related_records_empty));
        // The keys name and detail fill the two text lines. name comes from the server's map, and
        // detail is added in load.
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "detail"}, new int[] {android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Runs after the adapter is set, because the load callback notifies it.
        load();
    }

    private boolean isContacts() {
        // Compared with RelatedInfoItem's contact constant. Any other type is treated as
        // documents.
        return getArguments().getInt("type") == RelatedInfoItem.TYPE_CONTACT;
    }

    private void load() {
        Map<String, String> params = new HashMap<String, String>();
        if (isContacts()) {
            // For contacts, the itemId argument is sent under the ids key.
            params.put("ids", getArguments().getString("itemId"));
        } else {
            params.put("module", getArguments().getString("module"));
            params.put("itemId", getArguments().getString("itemId"));
        }
        HttpRequestProxy.getInstance().request(new TypeToken<List<Map<String, String>>>() {
        }.getType(), isContacts() ? R.string.action_customer_contacts : R.string.action_document_list, params,
                new ToastRequestCallback<List<Map<String, String>>>() {
                    @Override
                    public void success(List<Map<String, String>> result) {
                        rows.clear();
                        for (Map<String, String> row : result) {
                            // a contact's mobile, else its tel; a document's size and date
                            String phone = StringUtils.hasLength(row.get("mobile")) ? row.get("mobile") : row.get("tel");
                            // Example: size "12KB" and a creation date give "12KB  " followed by
                            // the date, with two spaces between. For contacts the phone chosen
                            // above is used instead.
                            row.put("detail", isContacts() ? phone : row.get("size") + "  " + row.get("createdDate"));
                            rows.add(row);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isContacts()) {
            // The row's id string is parsed to a long for the contact screen, and request code 1
            // is the one onActivityResult checks.
            startActivityForResult(new Intent(getActivity(), ContactMainActivity2.class)
                    .putExtra("contactId", Long.valueOf(rows.get(position).get("id"))), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            load();
        }
    }
}
