/*
 * findView requests one dynamic by the dynamicId extra. The reply is passed to show, which fills
 * the author, time and content views, then the likes line and a plain comment list. A failed
 * request only shows the toast given to the callback, and the views keep their layout text.
 */
package com.elvania.crm.activity.dynamic;

import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.dynamic.DynamicInfo;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A work dynamic, named by the extra dynamicId: its author, time and text, who liked it and its
 * comments.
 */
public class DynamicDetailActivity extends CommonActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.dynamic_detail;
    }

    @Override
    protected void findView() {
        super.findView();
        topbarTitle.setText(R.string.dynamic_detail);
        setTvLeft(R.string.back, 0);
        // The long extra is sent as a string. A missing extra defaults to 0, so "0" is sent.
        HttpRequestProxy.getInstance().request(DynamicInfo.class, R.string.action_dynamic_detail,
                Collections.singletonMap("dynamicId", String.valueOf(getIntent().getLongExtra("dynamicId", 0))),
                new ToastRequestCallback<DynamicInfo>(R.string.network_disable) {
                    @Override
                    public void success(DynamicInfo dynamic) {
                        show(dynamic);
                    }
                }, false);
    }

    private void show(DynamicInfo dynamic) {
        ((TextView) findViewById(R.id.dynamic_detail_author)).setText(dynamic.getUserName());
        ((TextView) findViewById(R.id.dynamic_detail_time)).setText(dynamic.getCreateTime());
        ((TextView) findViewById(R.id.dynamic_detail_content)).setText(dynamic.getContent());
        // With no likes the likes view keeps its layout text. Otherwise the names are joined with
        // "、", so likes [A, B] become "A、B" inside the dynamic_likes string.
        if (!dynamic.getLikes().isEmpty()) {
            ((TextView) findViewById(R.id.dynamic_detail_likes)).setText(
                    getString(R.string.dynamic_likes, TextUtils.join("、", dynamic.getLikes())));
        }
        // Each comment is flattened into one string for a one-line list row.
        List<String> comments = new ArrayList<String>();
        for (DynamicInfo comment : dynamic.getComments()) {
            // Each comment is itself a DynamicInfo. A row reads "name：text  time", and no comments
            // gives an empty list.
            comments.add(comment.getUserName() + "：" + comment.getContent() + "  " + comment.getCreateTime());
        }
        ((ListView) findViewById(R.id.dynamic_detail_comments)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, comments));
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}
