/*
 * Loads the records that clash with one lead, then compares and merges the lead into a chosen
 * customer. findView reads the lead id and fetches the conflict rows; a tap on a row that has a
 * customer id fetches that pair's fields into a second list and reveals the merge button; merge
 * reads the choices held by that list's adapter and posts them. The fields conflicts, customerId
 * and fieldAdapter carry state from one step to the next, so merge has data to send only after a
 * tap has loaded fields. All three server calls go through request, which hands only successful
 * results on to a Done.
 */
package com.elvania.crm.activity.Trail;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.trail.TrailRepeatOwerAdapter;
import com.elvania.crm.adapter.trail.TrailRepeatSeasAdapter;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.trail.TrailConflictFieldInfo;
import com.elvania.crm.data.model.trail.TrailConflictInfo;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.trail.TrailUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * A lead's duplicates (extra id): the records that share its company or numbers. A tap on a
 * customer among them lists the fields whose values differ, to keep the lead's or the customer's
 * value of each, and merges the lead into that customer; then adding an opportunity is offered.
 */
public class TrailRepeatActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    /**
     * The lead's id from extra "id", sent as "id" with each of the three requests.
     */
    private String trailId;
    private ListView repeatList;
    private ListView fieldList;
    private View mergeButton;
    /**
     * The same list the row adapter shows, so onItemClick can map a tapped position straight to
     * its conflict.
     */
    private List<TrailConflictInfo> conflicts;
    /**
     * Replaced on each tap; merge reads the user's choices from its data.
     */
    private TrailRepeatOwerAdapter fieldAdapter;
    /**
     * Set from the row tapped last, and sent as "customerId" both to fetch the fields and to
     * merge.
     */
    private Long customerId;

    @Override
    protected int getLayoutResID() {
        return R.layout.trail_repeat;
    }

    @Override
    protected void findView() {
        super.findView();
        trailId = getIntent().getStringExtra("id");
        topbarTitle.setText(R.string.trail_repeat);
        setTvLeft(R.string.back, 0);
        repeatList = (ListView) findViewById(R.id.trail_repeat_list);
        fieldList = (ListView) findViewById(R.id.trail_repeat_fields);
        mergeButton = findViewById(R.id.trail_repeat_merge);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", trailId);
        // The TypeToken subclass keeps the generic List<TrailConflictInfo> type, which erasure
        // would lose, so the reply parses into the right element class.
        request(new TypeToken<List<TrailConflictInfo>>() {
        }.getType(), R.string.action_trail_repeat_list, params, new Done<List<TrailConflictInfo>>() {
            @Override
            public void done(List<TrailConflictInfo> result) {
                // Kept so that later taps can look up each row's customer.
                conflicts = result;
                repeatList.setAdapter(new TrailRepeatSeasAdapter(TrailRepeatActivity.this, result));
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        repeatList.setOnItemClickListener(this);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                merge();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        customerId = conflicts.get(position).getCustomerId();
        // A row without a customer id cannot be used to fetch conflict fields, which needs a
        // customer, so the tap does nothing.
        if (customerId == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", trailId);
        params.put("customerId", String.valueOf(customerId));
        request(new TypeToken<List<TrailConflictFieldInfo>>() {
        }.getType(), R.string.action_trail_conflict_fields, params, new Done<List<TrailConflictFieldInfo>>() {
            @Override
            public void done(List<TrailConflictFieldInfo> fields) {
                // A new adapter per tap drops the fields of any customer tapped before.
                fieldAdapter = new TrailRepeatOwerAdapter(TrailRepeatActivity.this, fields);
                fieldList.setAdapter(fieldAdapter);
                // The field list and merge button are made visible here, only once the fields have
                // arrived.
                fieldList.setVisibility(View.VISIBLE);
                mergeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Sends each field's choice ("source" keeps the lead's value) and merges. */
    private void merge() {
        Map<String, String> choices = new HashMap<String, String>();
        // The adapter's data comes back as plain objects, hence the cast to
        // TrailConflictFieldInfo.
        for (Object o : fieldAdapter.getData()) {
            TrailConflictFieldInfo field = (TrailConflictFieldInfo) o;
            // Any select value other than "source", null included, falls back to "destValue"; for
            // example, choices source and null on two fields give phone=source and
            // address=destValue.
            choices.put(field.getField(), "source".equals(field.getSelectValue()) ? "source" : "destValue");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", trailId);
        params.put("customerId", String.valueOf(customerId));
        // All choices travel as one JSON object string in "fields", such as
        // {"phone":"source","address":"destValue"}.
        params.put("fields", new Gson().toJson(choices));
        request(Customer.class, R.string.action_trail_merge, params, new Done<Customer>() {
            @Override
            public void done(Customer customer) {
                // The result is set first, so the opener receives RESULT_OK whenever the dialog
                // later ends the screen.
                setResult(RESULT_OK);
                // The merged customer's name and id feed the opportunity dialog, and the screen
                // finishes only when that dialog is dismissed.
                TrailUtil.addOppoDialog(TrailRepeatActivity.this, customer.getName(), String.valueOf(customer.getId()),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Receives only a successful result; error handling is left to ToastRequestCallback.
     */
    private interface Done<T> {
        void done(T result);
    }

    /**
     * The type tells the proxy how to parse the reply, and action is the string resource handed
     * through to it along with the parameters.
     */
    private <T> void request(Type type, int action, Map<String, String> params, final Done<T> done) {
        HttpRequestProxy.getInstance().request(type, action, params, new ToastRequestCallback<T>() {
            @Override
            public void success(T result) {
                done.done(result);
            }
        }, true);
    }
}
