/*
 * findView reads the userId extra and offers posting only on one's own page. It then starts the
 * loading thread and loadDynamics, so the name, the follow list and the dynamics arrive in any
 * order. getUserInfo and getAttentions block on requestSync and pass their results to the UI
 * thread. loadDynamics works asynchronously: it stores each dynamic's streams locally, reads them
 * back to build text rows, and runs again after a successful post returns through
 * onActivityResult.
 */
package com.elvania.crm.activity.dynamic;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.FocusFansAdapter;
import com.elvania.crm.data.model.FocusFans;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.data.model.dynamic.DynamicInfo;
import com.elvania.crm.data.model.dynamic.Stream;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.dynamic.DynamicStreamDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * A colleague's dynamics; the extra userId names the colleague. The user's name and the people
 * they follow load off the UI thread; the dynamics are kept with their streams, a call record
 * showing its recording when the phone has it. One's own page may post a dynamic.
 */
public class UserDynamicActivity extends CommonActivity {

    /**
     * Request code for the posting page, checked in onActivityResult.
     */
    private static final int REQUEST_CREATE = 1;

    /**
     * A boxed Long read from a serializable extra, so the ownership check uses equals rather than
     * ==.
     */
    private Long userId;
    private TextView nameView;
    private ListView attentionList;
    private ListView dynamicList;

    @Override
    protected int getLayoutResID() {
        return R.layout.user_dynamic;
    }

    @Override
    protected void findView() {
        super.findView();
        userId = (Long) getIntent().getSerializableExtra("userId");
        getTopbarTitle().setText(R.string.me_dynamic);
        setTvLeft(R.string.back, 0);
        if (userId.equals(DataUtils.getUserId())) {
            setTvRightNextText(R.string.dynamic_create);
        }
        nameView = (TextView) findViewById(R.id.user_dynamic_name);
        attentionList = (ListView) findViewById(R.id.user_dynamic_attentions);
        dynamicList = (ListView) findViewById(R.id.user_dynamic_list);
        // The thread and loadDynamics run at the same time. Each result writes only its own view,
        // so their order doesn't matter.
        new UserInfoLoadThread(this).start();
        loadDynamics();
    }

    /**
     * Builds a new single-key, unmodifiable map that all three user requests share.
     */
    private Map<String, String> userParams() {
        return Collections.singletonMap("userId", String.valueOf(userId));
    }

    /** Runs on the loading thread. */
    void getUserInfo() {
        final RequestResult<UserDetail> result = HttpRequestProxy.getInstance().requestSync(UserDetail.class,
                R.string.action_user_info, userParams(), false);
        // Views may only be touched on the UI thread, so the result is handed over there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result leaves the name view as it was.
                if (result.getResult() != null) {
                    nameView.setText(result.getResult().getDisplayName());
                }
            }
        });
    }

    /** Runs on the loading thread. */
    void getAttentions() {
        final RequestResult<List<FocusFans>> result = HttpRequestProxy.getInstance().requestSync(
                new TypeToken<List<FocusFans>>() {
                }.getType(), R.string.action_user_attentions, userParams(), false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As with the name, a null result leaves the list without an adapter.
                if (result.getResult() != null) {
                    attentionList.setAdapter(new FocusFansAdapter(UserDynamicActivity.this, result.getResult()));
                }
            }
        });
    }

    private void loadDynamics() {
        HttpRequestProxy.getInstance().request(new TypeToken<List<DynamicInfo>>() {
        }.getType(), R.string.action_dynamic_list, userParams(), new SubRequestCallback<List<DynamicInfo>>() {
            @Override
            public void success(List<DynamicInfo> dynamics) {
                List<String> rows = new ArrayList<String>();
                try {
                    DynamicStreamDaoImpl dao = DBHelper.getInstance().getDao(Stream.class);
                    for (DynamicInfo dynamic : dynamics) {
                        String dynamicId = String.valueOf(dynamic.getId());
                        // The streams are saved first and then read back by the same id, so a row
                        // shows what the local store now holds for that dynamic.
                        dao.saveStreams(dynamicId, dynamic.getStreams());
                        StringBuilder row = new StringBuilder(dynamic.getCreateTime()).append("  ").append(dynamic.getContent());
                        for (Stream stream : dao.getStreams(dynamicId)) {
                            CallRecordActionValue call = stream.getCallRecordActionValue();
                            // Only a stream with a call record whose play status is 2 adds an
                            // extra line with the recording's file path.
                            if (call != null && call.getStatusPlay() == 2) {
                                row.append('\n').append(getString(R.string.dynamic_call_voice, call.getFilePath()));
                            }
                        }
                        rows.add(row.toString());
                    }
                } catch (SQLException e) {
                    logger.error(Utils.getStackTrace(e));
                }
                // A new adapter each time, so a reload after posting replaces the whole list.
                dynamicList.setAdapter(new ArrayAdapter<String>(UserDynamicActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                Utils.showToast(errorMessage);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.showToast(R.string.network_disable);
            }
        }, false);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        startActivityForResult(new Intent(this, DynamicCreateActivity.class), REQUEST_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful post triggers a reload. Leaving DynamicCreateActivity with back
        // returns the default result and changes nothing.
        if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK) {
            loadDynamics();
        }
    }
}
