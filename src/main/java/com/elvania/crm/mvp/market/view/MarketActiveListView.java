package com.elvania.crm.mvp.market.view;

import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;

import java.util.List;

/**
 * A screen that lists marketing activities or their attendees, as the presenters drive it.
 */
public interface MarketActiveListView {

    void showLoading();

    void hideLoading();

    /** A page of the list arrived. */
    void loadComplete(MarketActListInfo.DataBean data);

    /** The list may have lost its last row. */
    void loadNotData();

    /** The records changed on the server: load the list again. */
    void reload();

    /** The approval form of the activity that is being submitted arrived. */
    void onEditDocumentInfos(List<FormTemplateItem> items);
}
