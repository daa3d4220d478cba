/*
 * Lets the user edit a date range and returns it only if both ends have the right shape and are in
 * order; empty ends are allowed.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Picks a range of dates, "yyyy-MM-dd" from and to (extras and result "start", "end"); either
 * may stay empty, but the start may not be after the end.
 */
public class TwoRowActivity extends CommonNoTopBarActivity {

    EditText mStartEt;
    EditText mEndEt;

    private Unbinder unbinder;

    @Override
    protected int getLayoutResID() {
        return R.layout.two_row_picker;
    }

    @Override
    protected void findView() {
        // The unbinder is kept so that onDestroy can release the binding.
        unbinder = ButterKnife.bind(this);
        mStartEt.setText(getIntent().getStringExtra("start"));
        mEndEt.setText(getIntent().getStringExtra("end"));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.filter_two_row_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = mStartEt.getText().toString().trim();
                String end = mEndEt.getText().toString().trim();
                // Checks only the shape (four, two and two digits), so a text such as "9999-99-99"
                // passes.
                String date = "\\d{4}-\\d{2}-\\d{2}";
                // Plain string comparison puts these fixed-width, zero-padded values in date
                // order; any failed check shows the toast and leaves the screen open.
                if ((!start.isEmpty() && !start.matches(date)) || (!end.isEmpty() && !end.matches(date))
                        || (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0)) {
                    Utils.showToast(R.string.picker_range_error);
                    return;
                }
                // The trimmed texts go back, with an empty end returned as "".
                setResult(RESULT_OK, new Intent().putExtra("start", start).putExtra("end", end));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
