/*
 * Requests one report by the id extra. On success it fills the title, the content, an image grid
 * of attachments and a log list, all from the same response. The guide is posted to run after the
 * log list is laid out, and the result intent is set only once a load succeeds. Load failures go
 * to the toast callback with the common load error text.
 */
package com.elvania.crm.activity.workreport;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.workreport.WorkReportImageAdapter;
import com.elvania.crm.adapter.workreport.WorkReportLogAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.workreport.WorkReportDetail;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.guide.WorkReportDetailGuideView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;


/**
 * One work report (extra id): its title and text, the attached images and its activity log. Once
 * loaded it counts as read, which the list hears as checkSuccessfully; the first time, a guide points
 * at the log.
 */
public class WorkReportDetailActivity extends CommonActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_detail;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.work_report_detail_title);
        setTvLeft(R.string.back, 0);
        Map<String, String> params = new HashMap<String, String>();
        // The extra is turned into text whatever its type, so a Long 42 is sent as "42".
        params.put("id", String.valueOf(getIntent().getSerializableExtra("id")));
        HttpRequestProxy.getInstance().request(new TypeToken<Result<WorkReportDetail>>() {
        }.getType(), R.string.action_work_report_detail, params, new ToastRequestCallback<WorkReportDetail>(R.string.common_load_error) {
            @Override
            public void success(WorkReportDetail report) {
                ((TextView) findViewById(R.id.work_report_detail_title)).setText(report.getTitle());
                ((TextView) findViewById(R.id.work_report_detail_content)).setText(report.getContent());
                ((GridView) findViewById(R.id.work_report_detail_images)).setAdapter(
                        new WorkReportImageAdapter(WorkReportDetailActivity.this, 0, report.getAttachments(), false));
                final PullToRefreshListView logs = (PullToRefreshListView) findViewById(R.id.work_report_detail_logs);
                logs.setAdapter(new WorkReportLogAdapter(WorkReportDetailActivity.this, report.getLogs()));
                // Posting delays the guide until the list has been laid out; only then does getTop
                // give the list's real position.
                logs.post(new Runnable() {
                    @Override
                    public void run() {
                        new WorkReportDetailGuideView(WorkReportDetailActivity.this).showView(logs, logs.getTop());
                    }
                });
                // If no load succeeds, the caller gets Android's default RESULT_CANCELED and no
                // checkSuccessfully flag.
                setResult(RESULT_OK, new Intent().putExtra("checkSuccessfully", true));
            }
        }, true);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}
