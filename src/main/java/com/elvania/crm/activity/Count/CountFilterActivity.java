/*
 * Keeps three filter picks taken from the extras and shows a summary row for each. A row tap swaps
 * a picker fragment into the container in place of the rows. The fragment answers through
 * ChangeFilterFragmentLister: sure stores the pick by its code, refreshes the rows and closes the
 * page, and cancel only closes it. Back closes an open page first and otherwise the screen.
 * Confirm returns all three picks, even when none changed.
 */
package com.elvania.crm.activity.Count;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.fragment.Count.CountSubordinateFragment;
import com.elvania.crm.fragment.Count.CountTimeFragment;
import com.elvania.crm.fragment.Count.ProfessionFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;
import com.isales.saas.crm.R;

import java.util.ArrayList;

/**
 * The statistics filters: time, business types and users, each picked on its own page. The top
 * bar's confirm returns the picks as the extras time (SortItem), professions and users.
 */
public class CountFilterActivity extends CommonActivity implements ChangeFilterFragmentLister, View.OnClickListener {

    private SortItem time;
    private ArrayList<ProfessionInfo> professions;
    private ArrayList<ManageUser> users;
    private View entries;
    /**
     * The open picker fragment, or null while the rows are shown. Back and cancel use it to tell
     * which state the screen is in.
     */
    private Fragment page;

    @Override
    protected int getLayoutResID() {
        return R.layout.count_filter;
    }

    @Override
    protected void findView() {
        super.findView();
        entries = findViewById(R.id.count_filter_entries);
        getTopbarTitle().setText(R.string.count_filter_title);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.confirm);
        // A missing extra leaves the field null, which showChoices shows as the default label.
        time = (SortItem) getIntent().getSerializableExtra("time");
        professions = (ArrayList<ProfessionInfo>) getIntent().getSerializableExtra("professions");
        users = (ArrayList<ManageUser>) getIntent().getSerializableExtra("users");
        showChoices();
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.count_filter_time).setOnClickListener(this);
        findViewById(R.id.count_filter_profession).setOnClickListener(this);
        findViewById(R.id.count_filter_user).setOnClickListener(this);
    }

    /**
     * Each picker gets the current pick and this screen as its listener. The last branch serves
     * the user row.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.count_filter_time) {
            CountTimeFragment fragment = new CountTimeFragment();
            fragment.setSelData(time);
            fragment.setChangeFilterFragmentLister(this);
            open(fragment);
        } else if (v.getId() == R.id.count_filter_profession) {
            ProfessionFragment fragment = new ProfessionFragment();
            fragment.setSelData(professions);
            fragment.setChangeFilterFragmentLister(this);
            open(fragment);
        } else {
            CountSubordinateFragment fragment = new CountSubordinateFragment();
            fragment.setSelData(users);
            fragment.setChangeFilterFragmentLister(this);
            open(fragment);
        }
    }

    private void open(Fragment fragment) {
        page = fragment;
        entries.setVisibility(View.GONE);
        // Replace keeps only one picker in the container at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.count_filter_container, fragment).commit();
    }

    @Override
    public void cancel() {
        // The null check lets cancel run when no page is open. It still shows the rows.
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commit();
            page = null;
        }
        entries.setVisibility(View.VISIBLE);
    }

    @Override
    public void sure(int code, Bundle bundle) {
        // Code 1001 stores users, 1002 business types and 1003 the time, each read from
        // "data_list". Any other code stores nothing but still refreshes the rows and closes the
        // page.
        switch (code) {
            case 1001:
                users = (ArrayList<ManageUser>) bundle.getSerializable("data_list");
                break;
            case 1002:
                professions = (ArrayList<ProfessionInfo>) bundle.getSerializable("data_list");
                break;
            case 1003:
                time = (SortItem) bundle.getSerializable("data_list");
                break;
            default:
                break;
        }
        // The rows are refreshed before they are made visible again in cancel.
        showChoices();
        cancel();
    }

    private void showChoices() {
        ((TextView) findViewById(R.id.count_filter_time)).setText(getString(R.string.count_commit_time) + "："
                + (time == null ? getString(R.string.date_today) : time.getLabel()));
        StringBuilder types = new StringBuilder();
        // A null list is read as empty. Names are joined with "、", so types A and B show as "A、B",
        // and no types shows the "all" string.
        for (ProfessionInfo info : professions == null ? new ArrayList<ProfessionInfo>() : professions) {
            types.append(types.length() == 0 ? "" : "、").append(info.getText());
        }
        ((TextView) findViewById(R.id.count_filter_profession)).setText(getString(R.string.count_profession) + "："
                + (types.length() == 0 ? getString(R.string.all) : types));
        StringBuilder names = new StringBuilder();
        // Unlike the other rows, no users shows only the label and the colon, with nothing after
        // them.
        for (ManageUser user : users == null ? new ArrayList<ManageUser>() : users) {
            names.append(names.length() == 0 ? "" : "、").append(user.getDisplayName());
        }
        ((TextView) findViewById(R.id.count_filter_user)).setText(getString(R.string.count_filter_user) + "：" + names);
    }

    @Override
    protected void onTvLeftClick() {
        if (page != null) {
            cancel();
        } else {
            finish();
        }
    }

    @Override
    protected void onTvRightNextClick() {
        // Null picks are put as they are, so the caller gets null for anything that was never set.
        Intent data = new Intent();
        data.putExtra("time", time);
        data.putExtra("professions", professions);
        data.putExtra("users", users);
        setResult(RESULT_OK, data);
        finish();
    }
}
