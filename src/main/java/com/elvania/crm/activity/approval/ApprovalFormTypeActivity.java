/*
 * Loads the available approval forms into a plain list and opens the tapped one in
 * ApprovalFormActivity; a RESULT_OK coming back closes this screen too. FormType is both the row
 * model and the Serializable extra handed to the form screen, so its name labels the row and its
 * items build the form.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The approval forms a new application is made on (the work tab's "+" → 发起审批); a tap opens the
 * form, and once it is submitted this screen closes too.
 */
public class ApprovalFormTypeActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    /** A form type: its name and the fields its form is built from. */
    static class FormType implements Serializable {
        /**
         * Fixed version id for FormType, which travels as a Serializable extra.
         */
        private static final long serialVersionUID = 1L;
        long id;
        String name;
        List<FormTemplateItem> items;

        @Override
        public String toString() {
            // ArrayAdapter labels each row with toString, so the row shows the form's name.
            return name;
        }
    }

    /**
     * Backs the ArrayAdapter; it is cleared and refilled in place, and taps index it by position.
     */
    private final List<FormType> types = new ArrayList<FormType>();
    private ArrayAdapter<FormType> adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_form_type;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.approval_apply);
        setTvLeft(R.string.back, 0);
        adapter = new ArrayAdapter<FormType>(this, android.R.layout.simple_list_item_1, types);
        ListView list = (ListView) findViewById(R.id.approval_form_type_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        HttpRequestProxy.getInstance().request(new TypeToken<Result<List<FormType>>>() {
        }.getType(), R.string.action_approval_forms, new HashMap<String, String>(), new ToastRequestCallback<List<FormType>>() {
            @Override
            public void success(List<FormType> result) {
                types.clear();
                types.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole FormType, items included, goes to the form; request code 0 is not checked on
        // return.
        startActivityForResult(new Intent(this, ApprovalFormActivity.class).putExtra("formType", types.get(position)), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, meaning the form was submitted, closes this list as well.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}
