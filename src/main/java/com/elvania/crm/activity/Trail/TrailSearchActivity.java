/*
 * Runs a keyword search over TrailInfo records and shows the paged results in a pull-to-refresh
 * list. doSearch stores the key and reloads from page 1; pull-down also reloads page 1, while
 * pull-up asks for page mCurrentPage + 1. loadData chooses the request action from isFromNewTrail
 * and currentType and builds the parameters in getLoadDataParamsField. On success it merges the
 * reply into mSearchTrails, skipping ids that are already listed, and pushes that list to the
 * adapter. setMarketParams has to run before a search to switch to the market-activity lists, and
 * an empty key sends no request.
 */
package com.elvania.crm.activity.Trail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.elvania.crm.adapter.trail.TrailListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.adapter.MarketActiveListAdapter;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class TrailSearchActivity extends BaseSearchUtil {

    /**
     * The constructor replaces this with a logger named after the context's class.
     */
    Logger logger = LoggerFactory.getLogger(TrailSearchActivity.class);

    private PullToRefreshListView mList;

    private TrailListAdapter mAdapter;

    private Long employeeId;
    private SwipeLayoutAdapter.ItemClickListener mListener;

    private RequestResult<PageList<TrailInfo>> remoteDataRequestResult;
    /**
     * The page counters come from the last successful reply; pull-up requests mCurrentPage + 1.
     */
    int mCurrentPage = 1;
    int mTotalPage = 1;
    /**
     * Stays -1 until toTrailHomePageActivity records the opened row.
     */
    private int mCurrentPosition = -1;
    /**
     * Holds all rows loaded so far across pages. onItemClick positions index into it, and the
     * adapter is given this same list.
     */
    private List<TrailInfo> mSearchTrails = new ArrayList<>();
    private Context mContext;
    private String searchContent;

    // 是否是市场活动的动态
    private MarketActiveListAdapter marketActAdapter;
    /**
     * Set only by setMarketParams. When true, row taps are ignored, the market id is sent as "id",
     * and the request uses a market action.
     */
    private boolean isFromNewTrail;
    private String marketId;
    /**
     * Read only in market mode: 4 selects the relative-trail action, and any other value selects
     * the market trail list.
     */
    private int currentType;

    public TrailSearchActivity(Context context, PullToRefreshListView list, Long employeeId,
            SwipeLayoutAdapter.ItemClickListener mListener) {
        mContext = context;
        mList = list;
        this.employeeId = employeeId;
        this.mListener = mListener;
        this.logger = LoggerFactory.getLogger(mContext.getClass());
        // context must be a FragmentActivity. This cast and the one in toTrailHomePageActivity
        // fail otherwise.
        mAdapter = new TrailListAdapter((FragmentActivity) context, null, mListener, employeeId);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onPullDownToRefresh() {
        // Pull-down restarts at page 1; pull-up asks for the next page and appends.
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(false);
    }


    @Override
    public void onItemClick(int position) {
        // Market-activity lists never open the home page.
        if (isFromNewTrail) {
            return;
        }
        // Positions outside the loaded rows are ignored instead of throwing on get.
        if (position < 0 || position >= mSearchTrails.size()) {
            return;
        }
        TrailInfo trailInfo = mSearchTrails.get(position);
        toTrailHomePageActivity(trailInfo, position);
    }

    @Override
    public void doSearch(String key) {
        searchContent = key;
        if (mAdapter != null) {
            // Only the display is emptied here. mSearchTrails is cleared when the page-1 reply
            // arrives.
            mAdapter.setItems(null);
        }
        loadData(true);
    }

    /**
     * Redraws from mSearchTrails. It is called after every reply and also when a load is skipped
     * for an empty key.
     */
    private void notifyDataSetChanged() {
        mAdapter.setItems(mSearchTrails);
        mAdapter.notifyDataSetChanged();
    }

    public void toTrailHomePageActivity(TrailInfo trailInfo, int currentPosition) {
        // Kept in mCurrentPosition before launching. The home page gets the id and name as
        // strings, so a null name arrives as the text "null"; 40003 is the request code the host
        // activity's onActivityResult receives.
        mCurrentPosition = currentPosition;
        Intent data = new Intent(mContext, TrailHomePageActivity.class);
        data.putExtra("custId", String.valueOf(trailInfo.getId()));
        data.putExtra("custName", String.valueOf(trailInfo.getName()));
        data.putExtra("flag", true);
        ((FragmentActivity) mContext).startActivityForResult(data,
                40003);

    }

    private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
        Map<String, String> map = new HashMap<>();

        // A refresh or an empty list asks for page 1; otherwise the next page is requested, so
        // after page 2 has arrived, pull-up sends curpage=3.
        if (isRefresh || mSearchTrails == null || mSearchTrails.size() == 0) {
            map.put("curpage", String.valueOf(1));

        } else {
            map.put("curpage", String.valueOf(mCurrentPage + 1));
        }
        // The name filter is sent only when a key is set.
        if (!TextUtils.isEmpty(searchContent)) {
            map.put("orname", searchContent);
        }


        // The employee id goes out under two keys; a null employeeId is sent as the text "null".
        map.put("owner", String.valueOf(employeeId));
        map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        /**
         * 2.设置 筛选参数
         */
        if (StringUtils.hasLength(filters)) {
            // filters is added only when it has length.
            map.put("filters", filters);
        }
        // 区分市场活动跟进动态,或者加装市场活动跟进动态的参数
        if (isFromNewTrail) {
            map.put("id", marketId);
        }

        return map;
    }

    private void loadData(final boolean isRefresh) {
        // With no key, no request is made and the list is redrawn from mSearchTrails as it stands.
        // So clearing the key in doSearch hides the rows for a moment, and then the earlier
        // results reappear.
        if (TextUtils.isEmpty(searchContent)) {
            notifyDataSetChanged();
        } else {
            if (remoteDataRequestResult != null) {
                // Any load still in flight is cancelled before a new one starts, so a single
                // request is tracked.
                remoteDataRequestResult.cancle();
                remoteDataRequestResult = null;
            }
            mList.showLoading(null);
            int id = 0 ;
            // Market mode with type 4 uses the relative-trail action, market mode otherwise uses
            // the market trail list, and normal mode uses the plain trail list.
            if (isFromNewTrail) {
                if (currentType == 4) {
                    id = R.string.action_market_act_relative_trail_list;
                }else {
                    id = R.string.action_market_act_list_trail;
                }
            }else {
                id = R.string.action_trail_list;
            }
            remoteDataRequestResult =
                    HttpRequestProxy.getInstance()
                            .request(
                                    new TypeToken<Result<PageList<TrailInfo>>>() {}.getType(),
                                    id,
                                    getLoadDataParamsField(isRefresh),
                                    new SubRequestCallback<PageList<TrailInfo>>() {

                                        @Override
                                        public void success(PageList<TrailInfo> result) {
                                            try {
                                                // The page's items are copied into a new list; a
                                                // null item list becomes empty and takes the no-data
                                                // branch below.
                                                List<TrailInfo> trailsOriginal =
                                                        result.getItems();
                                                List<TrailInfo> trails = new ArrayList<>();
                                                if (trailsOriginal != null) {
                                                    for (TrailInfo trailInfo : trailsOriginal) {
                                                        trails.add(trailInfo);

                                                    }
                                                }
                                                if (isRefresh) {
                                                    // A refresh drops the old rows only now, after page
                                                    // 1 has arrived, so they stay visible while the
                                                    // request runs.
                                                    mSearchTrails.clear();
                                                }
                                                if (trails != null && trails.size() != 0) {
                                                    // Rows are deduplicated by id string. If ids 5 and 6
                                                    // are listed and the reply holds 6 and 7, only 7 is
                                                    // appended. A null id throws here; the catch prints
                                                    // it and the finally block still runs.
                                                    ArrayList<String> listedIds = new ArrayList<>();
                                                    for (TrailInfo trailInfo : mSearchTrails) {
                                                        listedIds.add(trailInfo.getId().toString());
                                                    }
                                                    for (TrailInfo trail : trails) {
                                                        if (!listedIds.contains(trail.getId()
                                                                .toString())) {
                                                            mSearchTrails.add(trail);
                                                        }
                                                    }
                                                } else {
                                                    // An empty reply to a refresh shows the no-data
                                                    // toast; an empty later page shows the no-more-data
                                                    // toast.
                                                    if (isRefresh) {
                                                        Utils.showToast(R.string.common_no_data_tips);
                                                    } else {
                                                        Utils.showToast(R.string.common_no_more_data);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // This runs even after an exception, so the loading
                                                // state always ends. result has to be non-null here,
                                                // because the page counters are read from it.
                                                mList.onRefreshComplete(true);
    
                                                mList.showEmpty(null);
    
                                                // The counters come from the reply, and ListUtil
                                                // uses them with the total page count to decide
                                                // whether pull-up stays available.
                                                mCurrentPage = result.getCurrentPage();
                                                mTotalPage = result.getTotalPages();
    
                                                ListUtil.setListCanLoadMore(mList, mTotalPage,
                                                        mCurrentPage);
                                                notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void responseError(int errorCode, String errorMessage) {
                                            // An error reply keeps the rows and the page counters,
                                            // so the next pull-up asks for the same page again.
                                            mList.onRefreshComplete();

                                            mList.showError(null);

                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void serverFailure(RetrofitError error) {
                                            // A network failure is handled the same way as an
                                            // error reply.
                                            mList.onRefreshComplete();

                                            mList.showError(null);

                                            notifyDataSetChanged();
                                        }
                                    }, true);

        }
    }


    @Override
    public void doRemove(Bundle data) {
        // Removal reruns the current search from page 1 and ignores the bundle; update below does
        // the same.
        doSearch(searchContent);
    }

    @Override
    public void doUpdate(Bundle data) {
        doSearch(searchContent);
    }

    /**
     *
     * setMarketParams:设置市场活动跟进动态的参数. <br/>
     *
     * @param isFromNewTrail 是否从新建跟进页面进入
     * @param marketActId 市场活动id
     * @param currentType 市场活动标志
     * @param window 窗口
     */
    @Override
    public void setMarketParams(boolean isFromNewTrail, String marketActId, int currentType, Window window) {
        // loadData and getLoadDataParamsField read these fields on every request, so they have to
        // be set before the first market-mode load.
        this.isFromNewTrail = isFromNewTrail;
        this.marketId = marketActId;
        this.currentType = currentType;
        // currentType is passed to the market adapter as a string. The lead adapter stays on the
        // list and gets the market params.
        marketActAdapter = new MarketActiveListAdapter((FragmentActivity) mContext, null,mList, currentType +"", window);
        mAdapter.setMarketParams(isFromNewTrail, marketId);
    }
}
