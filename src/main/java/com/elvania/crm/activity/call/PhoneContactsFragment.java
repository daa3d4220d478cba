/*
 * Loads the phone's contacts on a background task and shows them in a pinned-header list with a
 * letter side bar for jumping between sections; tapping a row dials that contact. findView sets up
 * the list, the scroll forwarding to an optional ScrollTabHolder, a search header that opens
 * SearchActivity, and the side bar, and onActivityCreated then calls init to start the load. The
 * list carries header views: an optional placeholder sized by the holder, then the search layout.
 * Positions are therefore shifted by the header count when mapping between list rows and adapter
 * items. The last loaded contacts are kept in callContacts and passed to searchDataSetHolder when
 * search opens.
 */
package com.elvania.crm.activity.call;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.adapter.call.PhoneContactAdapter;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.ResizeLinearLayout;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.sortlist.SideBar;
import com.elvania.crm.widget.sortlist.SuspendingHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneContactsFragment extends BaseCallFragment implements AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, SearchDataSetAccessible<CallContact> {

    private Logger logger = LoggerFactory.getLogger(PhoneContactsFragment.class);

    private Context mContext;

    /**
     * 上拉下拉框
     **/
    SuspendingHeaderListView pinnedHeaderListView;

    /**
     * 联系人适配器
     **/
    private PhoneContactAdapter adapter;

    /**
     * 字母栏索引List
     **/
    private SideBar sideBar;

    /**
     * 字母栏索引对话框
     **/
    private TextView tv_show;

    /**
     * 通讯录
     */
    ArrayList<CallContact> callContacts;

    /**
     * Handle to the running load, so that init and onDestroy can cancel it; cancel(true) also lets
     * the background thread be interrupted.
     */
    private AsyncTask localPhoneDataTask;

    /**
     * Optional coordinator for a shared scrolling header. Every use checks it for null, so the
     * fragment still works when none is set.
     */
    private ScrollTabHolder mHolder;

    /**
     * Passed along with every scroll and header-scroll event forwarded to mHolder.
     */
    private int fragmentPosition;
    /**
     * 搜索布局
     */
    private View searchLayout;

    private int iconId;

    /**
     * Backs the SearchDataSetAccessible methods below, each of which delegates here unchanged.
     */
    private SearchDataSetHolder<CallContact> searchDataSetHolder = new SearchDataSetHolder<CallContact>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the contact load once the hosting activity exists, since init reads getActivity()
        // for both the context and the contacts query.
        init();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.phone_contact_list;
    }

    @Override
    public List<CallContact> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<CallContact> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<CallContact> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<CallContact> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    protected void findView(final View contentView) {
        super.findView(contentView);

        pinnedHeaderListView = contentView.findViewById(R.id.xlv_phone_contact);
        pinnedHeaderListView.setDefaultEmptyView();
        View susView = contentView.findViewById(R.id.text_contacts_header_index);
        pinnedHeaderListView.setSuspendingView(susView, (TextView) susView);
        pinnedHeaderListView.setOnItemClickListener(this);
        // Pull gestures are disabled here, so the refresh listener set on the next line is not
        // triggered by dragging unless the mode is changed.
        pinnedHeaderListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pinnedHeaderListView.setOnRefreshListener(this);
        pinnedHeaderListView.setSelected(true);
        pinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHolder != null) {
                    // Forwards each scroll event, tagged with this fragment's position.
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
                }
            }
        });

        // Inflated without a parent and added below as a list header, so tapping it opens a
        // separate search screen instead of filtering inline.
        searchLayout = View.inflate(getActivity(), R.layout.custom_search_pop, null);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search_type", 30002);
                intent.putExtra("callingActivity", getActivity().getClass().getName());

                // The search index is set and the shared holder is reset and seeded with the
                // current contacts only when the host is CallHistoryMainActivity; any earlier
                // filter and selection are replaced. Other hosts open search without seeding it.
                // Before the first load finishes, callContacts is still null here.
                if (mContext instanceof CallHistoryMainActivity) {
                    CallHistoryMainActivity activity = (CallHistoryMainActivity) mContext;
                    activity.setSearchIndex(3);
                    searchDataSetHolder.clear();
                    searchDataSetHolder.setFilterDataSet(callContacts);
                }
                getActivity().startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        pinnedHeaderListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

            @Override
            public void onHeaderScroll(boolean isRefreshing, boolean isTop, int value) {
                // Header scroll is forwarded only when isTop is true.
                if (mHolder != null && isTop) {
                    mHolder.onHeaderScroll(isRefreshing, value, getFragmentPosition());
                }
            }
        });
        // Order matters: the optional placeholder is added before the search layout, so it sits on
        // top. Both are counted by getHeaderViewsCount, which onItemClick and
        // onTouchingLetterChanged rely on.
        setListHeader();
        pinnedHeaderListView.getRefreshableView().addHeaderView(searchLayout);

        tv_show = contentView.findViewById(R.id.tv);
        sideBar = contentView.findViewById(R.id.sideBar);
        // 设置字母标示
        sideBar.setTextView(tv_show);
        sideBar.setShowHeader(true);
        // 设置字母栏事件监听
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    private void init() {
        // Shows the loading state before every load, including reloads from onPullDownToRefresh.
        pinnedHeaderListView.showLoading(null);
        mContext = this.getActivity();
        // A reload cancels the previous task first, so only the newest result reaches the list; a
        // cancelled AsyncTask does not run onPostExecute.
        if (localPhoneDataTask != null) {
            localPhoneDataTask.cancel(true);
        }
        localPhoneDataTask = NBSAsyncTaskInstrumentation.execute(new AsyncTask<Void, Void, List<CallContact>>() {
            @Override
            protected List<CallContact> doInBackground(Void... voids) {
                List<CallContact> localContacts = new ArrayList<CallContact>();
                // Any failure while reading contacts is logged and an empty list is returned, so
                // the screen shows its empty state.
                try {
                    localContacts = PhoneUtils.getLocalPhoneContacts(getActivity());
                } catch (Exception e) {
                    logger.error("PhoneContactsFragment.locPhoneDateTask error!", e);
                }
                return localContacts;
            }

            @Override
            protected void onPostExecute(List<CallContact> result) {
                try {
                    // 设置数据
                    pinnedHeaderListView.hidLoading(null);
                    // The adapter is filled first. callContacts then gets its own copy of the
                    // list, so later changes to result do not alter what search receives.
                    setContactData(result);
                    callContacts = new ArrayList<CallContact>(result);
                    // The side bar is enabled only after contacts have arrived.
                    sideBar.setClickable(true);

                    // When the result has no entries, the list shows the empty-contacts message in
                    // place of rows.
                    if (!StringUtils.hasSize(result)) {
                        pinnedHeaderListView.showEmpty(getString(R.string.userinfo_line_empty_contact));
                    }
                } catch (Exception exp) {
                    // Errors while updating views are only logged, for example getString throwing
                    // if the fragment is no longer attached.
                    logger.error("PhoneContactsFragment.onPostExecute error!", exp);
                }
            }
        }, new Void[0]);
    }

    /**
     * The first load creates the adapter and attaches it. Later loads swap the items into the
     * existing adapter, so the list keeps the same adapter instance.
     */
    final void setContactData(List<CallContact> result) {
        if (adapter == null) {
            adapter = new PhoneContactAdapter(result, R.layout.call_contact_item_all);
            pinnedHeaderListView.setAdapter(adapter);
        } else {
            adapter.setItems(result);
        }
    }

    @Override
    public String getTitle() {
        // Reads the string through the application context, so the title does not depend on the
        // fragment being attached.
        return MainApplication.getInstance().getContext().getString(R.string.call_local_title);
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public void setIconId(int id) {
        this.iconId = id;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);

        // Subtracts the header views from the row position. For example, with both the placeholder
        // and the search layout present, list position 2 maps to adapter item 0.
        CallContact item = adapter.getItem(position - pinnedHeaderListView.getRefreshableView().getHeaderViewsCount());
        if (item != null) {
            String phone = item.getPhone();
            // Dials only when the contact has a non-empty phone number.
            if (StringUtils.hasLength(phone)) {

                PhoneUtils.callHbyPhone(getActivity(), phone);
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * 点击输入法可见时，设置快速滑动控件不可见,点击输入法不可见时设置可见
     * 
     * @param flag ,true 不可见，false可见
     */
    private void setSideBarStatus(boolean flag) {
        if (sideBar != null) {
            if (!flag) {
                sideBar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the side bar's space in the layout, unlike GONE, so the list
                // width does not change when the bar hides.
                sideBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Maps the resize direction straight to side bar visibility: up hides the bar, down shows it.
     */
    private ResizeLinearLayout.OnLinearLayoutResizeListener resizeListener = new ResizeLinearLayout.OnLinearLayoutResizeListener() {

        @Override
        public void onResize(boolean up, int changedValue) {
            setSideBarStatus(up);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reloads the contacts from scratch, cancelling any load still in progress.
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        if (adapter == null) {
            return;
        }
        // The arrow entry scrolls to the very top, including the header views; every other entry
        // jumps to the first row of its letter.
        if ("↑".equals(s)) {
            pinnedHeaderListView.getRefreshableView().setSelection(0);
        } else {
            // Only the first character is used as the section key, and -1 means no contact falls
            // under it, so the list stays where it is. The header count is added back: a section
            // at item 5 with two headers selects list row 7.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                pinnedHeaderListView.getRefreshableView().setSelection(pinnedHeaderListView.getRefreshableView().getHeaderViewsCount() + position);
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Only a scroll height of 0 resets the list to its top; other values leave it unchanged.
        // The reset is posted 10 ms later through the view's message queue instead of running at
        // once.
        if (scrollHeight == 0) {
            pinnedHeaderListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pinnedHeaderListView.getRefreshableView().setSelection(0);
                }
            }, 10);
        }
    }

    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder mHolder) {
        this.mHolder = mHolder;
    }

    @Override
    public void setListHeader() {
        if (mHolder != null) {
            View placeHolderView = new LinearLayout(getActivity());
            // Adds an empty row at the top of the list with the same height as the holder's
            // header. This happens only if the holder was set before findView ran.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHolder.getHeaderHeight());
            placeHolderView.setLayoutParams(params);
            pinnedHeaderListView.getRefreshableView().addHeaderView(placeHolderView);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        // Returns the raw list position, which counts the header views.
        return pinnedHeaderListView.getRefreshableView().getFirstVisiblePosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending load when the fragment is destroyed, so its result is not delivered to
        // views that are gone.
        if (localPhoneDataTask != null) {
            localPhoneDataTask.cancel(true);
        }
    }
}
