/*
 * Shows a pull-to-refresh list of recent call contacts fetched page by page from the server, and
 * dials a contact when a row is tapped. Pulling down, the error view's retry and a local
 * add-contact broadcast each reload from page 1. Pulling up fetches the next page and appends it.
 * A single background task is in flight at a time; it writes the request result into a field that
 * its onPostExecute then reads. Scroll and header-scroll events are forwarded to a
 * ScrollTabHolder, which also sizes a placeholder header.
 */
package com.elvania.crm.activity.call;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.adapter.call.CallContactAdapter;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.data.model.call.CallContactPage;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallContactFragment extends BaseCallFragment implements ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, IScrollList
{
    PullToRefreshListView contactListView;

    private CallContactAdapter callContactAdapter;

    /**
     * The rows shown. A reload replaces the list object, and a load-more appends to it.
     */
    List<CallContact> contactList = new ArrayList<CallContact>();
    /**
     * The 1-based page last requested. A failed or empty load-more moves it back by one.
     */
    int curContactPage = 1;

    CallContactPage callContactPage;
    /**
     * Zero means the page count is unknown, and then load-more has no upper cap. A reload resets
     * it to zero.
     */
    int totalPage;

    private int fragmentPosition;

    private Context mContext;

    private int iconId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.call_contact_list;
    }

    @Override
    protected void findView(View contentView)
    {
        super.findView(contentView);
        contactListView = (PullToRefreshListView) contentView.findViewById(R.id.xlv_call_contact);
        contactListView.setDefaultEmptyView();
        contactListView.getRefreshableView().setCacheColorHint(0);
        // BOTH enables pull-down to reload and pull-up to load more.
        contactListView.setMode(PullToRefreshBase.Mode.BOTH);
        contactListView.setOnRefreshListener(this);
        contactListView.setOnItemClickListener(this);
        // The error view's click reloads from page 1.
        contactListView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener()
        {
            @Override
            public void onErrorViewClick(BaseEmptyView errorView)
            {
                loadContactRemoteData(true);
            }
        });

        contactListView.setSelected(true);
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The fragment position is passed along so the holder can tell which tab is
                // scrolling.
                if (mHolder != null)
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
            }

        });
        contactListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener()
        {

            @Override
            public void onHeaderScroll(boolean isRefreshing, boolean isTop, int value)
            {
                // Header drags are forwarded only while the list is at its top.
                if (mHolder != null && isTop)
                {
                    mHolder.onHeaderScroll(isRefreshing, value, getFragmentPosition());
                }
            }

        });
        // Runs before the search header is added, so the placeholder, when present, comes first.
        setListHeader();

        // The search row is a list header that opens the search screen with a fixed search type.
        searchLayout = View.inflate(getActivity(), R.layout.custom_search_pop, null);
        searchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(mContext, SearchNetWorkActivity.class);
                intent.putExtra("search_type", 30000);
                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        contactListView.getRefreshableView().addHeaderView(searchLayout);

    }

    /**
     * The context is stored before the first load, because row taps cast it to start a call. Any
     * exception is only printed.
     */
    private void init()
    {
        try
        {
            mContext = getActivity();
            loadContactRemoteData(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is created once on the first load. Later loads hand it the current list through
     * setItems.
     */
    final void setContactData()
    {
        if (callContactAdapter == null)
        {
            callContactAdapter = new CallContactAdapter(contactList, R.layout.call_contact_item);

            contactListView.setAdapter(callContactAdapter);
        }
        else
            callContactAdapter.setItems(contactList);
    }

    /**
     * Holds the running load, so a new load can cancel the old one and onDestroy can stop it.
     */
    AsyncTask<Void, Void, Integer> remoteContactDataTask;
    private View searchLayout;
    RequestResult<CallContactPage> remoteContactDataRequestResult;

    private ScrollTabHolder mHolder;

    /**
     * Starts a new load. reload true resets to page 1 and replaces the rows; false fetches the
     * next page and appends to the rows.
     */
    private void loadContactRemoteData(final boolean reload)
    {
        // cancel on an AsyncTask stops its onPostExecute from running, so a superseded load never
        // applies its result.
        if (remoteContactDataTask != null)
            remoteContactDataTask.cancel(true);

        remoteContactDataTask = new CallContactLoadTask(CallContactFragment.this)
        {
            @Override
            protected Integer doInBackground(Void... params)
            {
                Map<String, String> map = new HashMap<String, String>();
                // For example, on page 3 a load-more asks for page 4. If totalPage is known to be
                // 3, the page stays at 3 and that page is fetched again.
                if (!reload)
                {
                    curContactPage += 1;
                    if (totalPage > 0 && curContactPage > totalPage)
                        curContactPage -= 1;
                }
                else
                {
                    curContactPage = 1;
                    totalPage = 0;
                }
                map.put("curPage", String.valueOf(curContactPage));
                map.put("pageCount", DisplayUtil.loadPageSize + "");

                // A synchronous call is made here on the background thread. It parses into the
                // type given by resultType(), and its result is read in onPostExecute on the main
                // thread.
                remoteContactDataRequestResult = HttpRequestProxy.getInstance().requestSync(resultType(), R.string.action_call_recentContacts, map, true);
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                if (remoteContactDataRequestResult != null)
                {
                    if (remoteContactDataRequestResult.getCode() == RequestResult.CODE_SUCCESS)
                    {
                        callContactPage = remoteContactDataRequestResult.getResult();

                        // A successful response with no page counts as zero rows.
                        int modifyCount = callContactPage != null ? callContactPage.getContactList().size() : 0;

                        if (reload)
                        {
                            // On reload the returned list itself becomes contactList, or an empty
                            // list when there are no rows.
                            contactList = modifyCount > 0 ? callContactPage.getContactList() : new ArrayList<CallContact>();
                        }
                        else
                        {
                            // An empty load-more gives its page back, so the next pull asks for
                            // the same page again.
                            if (modifyCount > 0)
                                contactList.addAll(callContactPage.getContactList());
                            else
                                curContactPage -= 1;
                        }

                        // An empty successful load shows the no-history text instead of an error.
                        if (contactList.size() == 0)
                        {
                            contactListView.setEmptyText(getString(R.string.call_history_empty_content));
                        }

                        setContactData();

                    }
                }
                // A failed load gives a load-more's page back, so the next pull asks for it again;
                // without rows the error view offers a retry.
                if (remoteContactDataRequestResult == null || remoteContactDataRequestResult.getCode() != RequestResult.CODE_SUCCESS)
                {
                    if (!reload)
                        curContactPage -= 1;
                    if (contactList.size() == 0)
                        contactListView.setEmptyText(getString(R.string.sync_error_txt), getString(R.string.click_sync));
                }

                // The pull indicator is always ended, whether the load succeeded or failed.
                contactListView.onRefreshComplete();
                // Cleared so onDestroy and the next load find no task to cancel.
                remoteContactDataTask = null;
            }
        };

        NBSAsyncTaskInstrumentation.execute(remoteContactDataTask);
    }

    @Override
    public String getTitle()
    {
        // The title comes from the application context, so it is available before this fragment is
        // attached.
        return MainApplication.getInstance().getContext().getString(R.string.call_history_contact_title);
    }

    @Override
    public int getIconId()
    {
        return this.iconId;
    }

    @Override
    public void setIconId(int iconId)
    {
        this.iconId = iconId;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // List positions include the header views. For example, with the placeholder and the
        // search row as the two headers, tapped position 2 is row 0. A tap on a header falls
        // outside the range and is ignored.
        int realPosition = position - contactListView.getRefreshableView().getHeaderViewsCount();
        if (realPosition >= 0 && realPosition < callContactAdapter.getCount())
        {
            CallContact data = callContactAdapter.getItem(realPosition);
            if (data != null)
            {
                // The number is chosen in order: company phone if non-empty, then phone if
                // non-empty, else tel.
                String tel = StringUtils.hasLength(data.getCompTel()) ? data.getCompTel() : (StringUtils.hasLength(data.getPhone()) ? data.getPhone() : data.getTel());
                PhoneUtils.callHbyPhone((FragmentActivity) mContext, tel);
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle data)
    {
        super.onBroadcastReceive(action, data);
        if (StringUtils.hasLength(action))
        {
            switch (action)
            {
            // A contact added elsewhere triggers a full reload from page 1.
            case "com.elvania.crm.ACTION_ADD_CONTACT":
                loadContactRemoteData(true);
                break;

            }
        }
    }

    @Override
    protected List<String> getActionsLocal()
    {
        // Only this action is registered, which is why onBroadcastReceive handles just this one
        // case.
        List<String> actions = new ArrayList<String>();
        actions.add("com.elvania.crm.ACTION_ADD_CONTACT");
        return actions;
    }

    @Override
    public void adjustScroll(int scrollHeight)
    {
        // When the holder reports zero scroll, the list jumps back to its first item after a 10 ms
        // delay.
        if (scrollHeight == 0)
        {
            contactListView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    contactListView.getRefreshableView().setSelection(0);
                }
            }, 10);
        }
    }

    @Override
    public void setFragmentPosition(int position)
    {
        this.fragmentPosition = position;
    }

    @Override
    public int getFragmentPosition()
    {
        return this.fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder)
    {
        mHolder = scrollTabHolder;
    }

    @Override
    public void setListHeader()
    {
        // The placeholder is only added if setScrollTabHolder was called before this runs. Its
        // height equals the holder's header height.
        if (mHolder != null)
        {
            View placeHolderView = new LinearLayout(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, mHolder.getHeaderHeight());
            placeHolderView.setLayoutParams(params);
            contactListView.getRefreshableView().addHeaderView(placeHolderView);
        }
    }

    @Override
    public int getFirstVisiblePosition()
    {
        return contactListView.getRefreshableView().getFirstVisiblePosition();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        loadContactRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // A pull-up is always a load-more and never resets the page.
        loadContactRemoteData(false);
    }

    @Override
    public void onDestroy()
    {
        // Cancelling stops a pending onPostExecute from touching views after the fragment is gone.
        if (remoteContactDataTask != null)
            remoteContactDataTask.cancel(true);
        super.onDestroy();
    }

}
