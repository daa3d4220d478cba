package com.elvania.crm.util.search;

import android.os.Bundle;
import android.view.Window;

/**
 * What a search screen hands on to the helper that searches one kind of record: the typed text,
 * pulls of its result list and taps on it.
 */
public abstract class BaseSearchUtil {

    /** The filter conditions the search screen passes on, as the server takes them. */
    protected String filters;

    public abstract void onPullDownToRefresh();

    public abstract void onPullUpToRefresh();

    public void onItemClick(int position) {
    }

    public void doSearch(String searchContent) {
    }

    /** A searched record was removed elsewhere. */
    public void doRemove(Bundle data) {
    }

    /** A searched record was changed elsewhere. */
    public void doUpdate(Bundle data) {
    }

    /** The search runs for a market activity's trail list. */
    public void setMarketParams(boolean isFromNewTrail, String marketActId, int currentType, Window window) {
    }
}
