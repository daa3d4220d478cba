/*
 * Loads the colleagues from the server, shows each as display name and department, and returns the
 * tapped one. users holds the ApproverBean objects and the ArrayAdapter only their label strings;
 * load fills both in the same order, so a row's position finds its user. Pull to refresh reloads
 * the list, and a ShowRefreshingRunnable is posted once setup ends.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.ApproverBean;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Picks the colleague an approval document is turned over to (or, with extra "title", another
 * colleague); the list loads as it opens, and a tap gives the colleague back as extra "user".
 */
public class ChooseCharacterActivity extends CommonActivity {

    /**
     * Assigned in findView and used from onCreate after super.onCreate.
     */
    PullToRefreshListView listView;
    private final List<ApproverBean> users = new ArrayList<ApproverBean>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.choose_character;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The optional "title" extra is a string resource id; without it the title asks to choose
        // an approval user.
        getTopbarTitle().setText(getIntent().getIntExtra("title", R.string.approval_choose_user));
        setTvLeft(R.string.back, 0);
        // The adapter is created with no rows; load adds one label per user.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                load();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes users, which the labels mirror, and the chosen bean
                // goes back as "user".
                setResult(RESULT_OK, new Intent().putExtra("user", users.get(position)));
                finish();
            }
        });
        // post queues the runnable on the view, so it runs after onCreate has returned.
        listView.post(new ShowRefreshingRunnable(this));
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.choose_character_list);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void load() {
        HttpRequestProxy.getInstance().request(new TypeToken<Result<List<ApproverBean>>>() {}.getType(),
                R.string.action_approval_users, new HashMap<String, String>(), new SubRequestCallback<List<ApproverBean>>() {
                    @Override
                    public void success(List<ApproverBean> result) {
                        // Each of the three callbacks ends the refresh, so the spinner stops
                        // whatever the outcome.
                        listView.onRefreshComplete();
                        users.clear();
                        users.addAll(result);
                        // The labels are rebuilt from users in the same order, so a user with
                        // display name X in department Sales reads "X  Sales".
                        adapter.clear();
                        for (ApproverBean user : users) {
                            adapter.add(user.getDisplayName() + "  " + user.getDepName());
                        }
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        listView.onRefreshComplete();
                        Utils.showToast(errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listView.onRefreshComplete();
                        Utils.showToast(R.string.network_error);
                    }
                }, false);
    }
}
