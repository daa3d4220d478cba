package com.elvania.crm.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.call.CallHistoryMainActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.customer.XClearEditText;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the rows of the screen named by the extra callingActivity: the rows whose name holds
 * the typed text, case aside. On the call screen (search_type 10003 colleagues, 30002 phone
 * contacts) a tapped row is called.
 */
public class SearchActivity extends CommonNoTopBarActivity implements AdapterView.OnItemClickListener {

    private List<?> dataSet;
    private final List<Object> shown = new ArrayList<Object>();
    private ListView listView;

    @Override
    protected int getLayoutResID() {
        return R.layout.search;
    }

    @Override
    protected void findView() {
        listView = (ListView) findViewById(R.id.search_list);
        Activity caller = MainApplication.getInstance().getActivity(getIntent().getStringExtra("callingActivity"));
        if (caller instanceof CallHistoryMainActivity) {
            dataSet = ((CallHistoryMainActivity) caller).getSearchTab().getFilterDataSet();
        }
        filter(null);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(this);
        ((XClearEditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void filter(String key) {
        shown.clear();
        List<String> rows = new ArrayList<String>();
        if (dataSet != null && StringUtils.hasLength(key)) {
            for (Object item : dataSet) {
                String name = String.valueOf(item);
                if (name.toLowerCase().contains(key.toLowerCase())) {
                    shown.add(item);
                    rows.add(name + "  " + numberOf(item));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private static String numberOf(Object item) {
        return item instanceof Employee ? CallUtil.getEmpPhone((Employee) item) : ((CallContact) item).getPhone();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String phone = numberOf(shown.get(position));
        if (StringUtils.hasLength(phone)) {
            PhoneUtils.callHbyPhone(this, phone);
        }
    }
}
