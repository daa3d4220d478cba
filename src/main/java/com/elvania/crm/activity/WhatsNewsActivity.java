package com.elvania.crm.activity;

import com.isales.saas.crm.R;

/**
 * What's new in this version, shown once per version; done goes on to the login pages.
 */
public class WhatsNewsActivity extends CommonNoTopBarActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.whats_news;
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_whats_news_done).setOnClickListener(new WhatsNewsDoneListener(this));
    }
}
