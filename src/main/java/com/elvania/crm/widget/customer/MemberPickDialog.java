/*
 * Nothing shows until the member list request succeeds. Only success builds the dialog: a titled
 * ListDialog over a TrailMemberAdapter of the returned list. A tap marks that member in the
 * adapter, closes the dialog and hands the member to the listener.
 */
package com.elvania.crm.widget.customer;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.elvania.crm.adapter.trail.TrailMemberAdapter;
import com.elvania.crm.data.model.trail.TrailMemberInfo;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.List;


/**
 * The member picker: the colleagues records can be handed to, one to pick (the picked one marked).
 */
public class MemberPickDialog {

    public interface OnMemberPickListener {
        void onPick(TrailMemberInfo member);
    }

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public static void show(final FragmentActivity activity, final OnMemberPickListener listener) {
        HttpRequestProxy.getInstance().request(new TypeToken<List<TrailMemberInfo>>() {
        }.getType(), R.string.action_trail_member_list, new HashMap<String, String>(), new ToastRequestCallback<List<TrailMemberInfo>>() {
            @Override
            public void success(final List<TrailMemberInfo> members) {
                final ListDialog dialog = new ListDialog(activity);
                final TrailMemberAdapter adapter = new TrailMemberAdapter(activity, members);
                dialog.setTitleText(activity.getString(R.string.trail_pick_member));
                dialog.setAdapter(adapter);
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter is built on the same members list, so the position indexes
                        // it directly. The member passed on below is the one just set here.
                        adapter.setSelectMember(members.get(position));
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                        listener.onPick(adapter.getSelectMember());
                    }
                });
                dialog.show();
            }
        }, true);
    }
}
