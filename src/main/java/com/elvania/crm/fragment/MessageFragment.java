/*
 * Shows the recent IM conversations in a list backed by HistoryAdapter. The list is reloaded from
 * IMManager.queryRecentContacts each time the tab resumes and each time the NIM SDK delivers a
 * custom notification. The notification observer is registered when findView builds the view and
 * removed in onDestroyView, so it lives only as long as the list it refreshes. The right top-bar
 * button opens IMSearchActivity.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvania.crm.activity.im.IMSearchActivity;
import com.elvania.crm.adapter.im.HistoryAdapter;
import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * The message tab: the recent conversations with the system notification rows, refreshed when it
 * shows and when a notification arrives; the top bar's search looks up colleagues and teams.
 */
public class MessageFragment extends CommonFragment {

    private ListView listView;
    private HistoryAdapter adapter;

    /**
     * Kept in a field so the same instance is passed to observeCustomNotification both to register
     * and to unregister.
     */
    private final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification event) {
            refresh();
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.im_recent_conversation;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        getTopbarTitle().setText(R.string.message);
        setTvRightNextDraw(R.mipmap.common_search);
        listView = (ListView) contentView.findViewById(R.id.recent_list);
        // The adapter starts with no items; the first refresh fills it when onResume runs.
        adapter = new HistoryAdapter(null, getActivity());
        listView.setAdapter(adapter);
        NIMClient.getService(MsgService.class).observeCustomNotification(notificationObserver, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so a later notification does not refresh an adapter
        // whose list is gone.
        NIMClient.getService(MsgService.class).observeCustomNotification(notificationObserver, false);
        super.onDestroyView();
    }

    private void refresh() {
        // adapter is null until findView has run, so a refresh that comes before the view exists
        // does nothing.
        if (adapter != null) {
            adapter.setItems(IMManager.queryRecentContacts());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onTvRightNextClick() {
        startActivity(new Intent(getActivity(), IMSearchActivity.class));
    }

    @Override
    public String getTitle() {
        return MainApplication.getInstance().getString(R.string.message);
    }

    @Override
    public int getIconId() {
        return R.drawable.tab_message_selector;
    }
}
