/*
 * Builds the type choice from the work_report_types array, one radio button per entry. The chosen
 * type, the receivers and the copied users stay in fields until save sends them. The receiver row
 * and the copy row each open a multi-choice dialog of local colleagues, which edits that row's own
 * id list in place and rewrites the row text. The draft button saves with isdraft "0" and the top
 * bar's right button submits with "1"; a successful save closes the screen with RESULT_OK.
 */
package com.elvania.crm.activity.workreport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.User;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.guide.CreateWorkReportGuideView;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writing a work report: its type (日报, 周报 or 月报; first the one of extra reportType 1-3, else
 * 日报), its content and the colleagues it is sent and copied to (from the local address book); it is
 * kept as a draft or submitted. The first time, a guide shows.
 */
public class WorkReportCreateActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Equals the checked radio button's id, so it is 1 for the first type in the array; it is sent
     * as reportType.
     */
    private int reportType;
    /**
     * User ids picked as receivers, and below as copies; pick keeps each list free of duplicates.
     */
    private final List<Long> toUsers = new ArrayList<Long>();
    private final List<Long> ccUsers = new ArrayList<Long>();

    @Override
    protected int getLayoutResID() {
        return R.layout.workreport_create;
    }

    @Override
    protected void findView() {
        super.findView();
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.submit);
        final String[] types = getResources().getStringArray(R.array.work_report_types);
        RadioGroup group = (RadioGroup) findViewById(R.id.workreport_create_types);
        for (int i = 0; i < types.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1, so a button's id doubles as its report type and types[id - 1] is its
            // label.
            button.setId(i + 1);
            button.setText(types[i]);
            group.addView(button);
        }
        // The listener is attached before check is called below, so the first check already fills
        // reportType and the title.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                reportType = checkedId;
                getTopbarTitle().setText(getString(R.string.workreport_create_title, types[checkedId - 1]));
            }
        });
        int given = getIntent().getIntExtra("reportType", 0);
        // Missing or out-of-range types fall back to 1. With three types, an extra of 2 checks the
        // second button, while 0 or 5 checks the first.
        group.check(given >= 1 && given <= types.length ? given : 1);
        new CreateWorkReportGuideView(this).showView(this);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.workreport_create_to).setOnClickListener(this);
        findViewById(R.id.workreport_create_cc).setOnClickListener(this);
        findViewById(R.id.workreport_create_draft).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the draft, to and cc rows use this listener, so the last branch is the cc row.
        if (v.getId() == R.id.workreport_create_draft) {
            save("0");
        } else if (v.getId() == R.id.workreport_create_to) {
            pick((TextView) v, R.string.workreport_receivers, toUsers);
        } else {
            pick((TextView) v, R.string.workreport_ccs, ccUsers);
        }
    }

    /** Picks colleagues (not the user) into the user ids, the row naming them. */
    private void pick(final TextView row, final int label, final List<Long> userIds) {
        final List<Employee> colleagues = new ArrayList<Employee>();
        // The current user is filtered out, so the writer never appears in the dialog.
        for (Employee employee : new EmployeeDaoImpl(this).queryEmployeeListByCompanyId(new User().getCompanyId())) {
            if (!DataUtils.getUserId().equals(employee.getUserId())) {
                colleagues.add(employee);
            }
        }
        String[] names = new String[colleagues.size()];
        boolean[] checked = new boolean[colleagues.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = colleagues.get(i).getDisplayName();
            // Picks already made show as ticked when the dialog opens again.
            checked[i] = userIds.contains(colleagues.get(i).getUserId());
        }
        new AlertDialog.Builder(this).setTitle(label).setMultiChoiceItems(names, checked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Removing first and adding back only when ticked keeps one entry per id,
                        // however often a name is toggled.
                        userIds.remove(colleagues.get(which).getUserId());
                        if (isChecked) {
                            userIds.add(colleagues.get(which).getUserId());
                        }
                        List<String> picked = new ArrayList<String>();
                        for (Employee employee : colleagues) {
                            if (userIds.contains(employee.getUserId())) {
                                picked.add(employee.getDisplayName());
                            }
                        }
                        // Rewritten after every toggle: the label, then the picked names in
                        // colleague order.
                        row.setText(getString(label) + TextUtils.join("、", picked));
                    }
                }).setPositiveButton(R.string.confirm, null).show();
    }

    /** Sends the report as a draft ("0") or submitted ("1"); the server refuses what is missing. */
    private void save(final String isdraft) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reportType", String.valueOf(reportType));
        params.put("content", ((EditText) findViewById(R.id.workreport_create_content)).getText().toString());
        // Ids are joined with commas, so [12, 34] becomes "12,34"; when none are picked an empty
        // string is sent.
        params.put("toUsers", TextUtils.join(",", toUsers));
        params.put("ccUsers", TextUtils.join(",", ccUsers));
        params.put("isdraft", isdraft);
        HttpRequestProxy.getInstance().request(Object.class, R.string.action_work_report_save, params,
                new ToastRequestCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        Utils.showToast("0".equals(isdraft) ? R.string.workreport_saved : R.string.workreport_submitted);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, true);
    }

    @Override
    protected void onTvRightNextClick() {
        save("1");
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}
