/*
 * Backs a list of team chat members. Each row shows a member's avatar and display name from the
 * local employee store. When the logged-in account created the team, every other member's row also
 * gets a remove button. Tapping it opens a confirmation dialog whose confirm action either removes
 * that member through the team service or, when only two members are listed, dismisses the whole
 * team and closes the hosting activity. The caller can replace, append to or trim the member list,
 * and each append or removal refreshes the list view.
 */
package com.elvania.crm.adapter.im;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.im.GroupMembersActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {

    /**
     * Used as the inflation context and the dialog owner, and closed after a team is dismissed.
     */
    private GroupMembersActivity activity;

    /**
     * Account of the team creator; getView compares it with the logged-in account to decide who
     * may remove members.
     */
    private String teamCreator;

    /**
     * May be null until members arrive; getCount then reports zero, and addAndShowItems creates
     * the list on first use.
     */
    private List<TeamMember> items;

    public List<TeamMember> getItems() {
        return items;
    }

    public void setItems(List<TeamMember> items) {
        this.items = items;
    }

    public GroupMembersAdapter(GroupMembersActivity activity, List<TeamMember> items, String teamCreator) {
        this.activity = activity;
        this.items = items;
        this.teamCreator = teamCreator;
    }

    /**
     * A null argument is ignored without a refresh. Otherwise the members are appended after the
     * current ones with no check for accounts already present, so adding the same member twice
     * lists it twice.
     */
    public void addAndShowItems(List<TeamMember> members) {
        if (members != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(members);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by account rather than by object identity, so a TeamMember fetched separately for
     * the same account still removes the listed entry; only the first match is removed.
     */
    public boolean removeItem(TeamMember entity) {
        if (items != null && entity != null) {
            for (TeamMember member : items) {
                if (member.getAccount().equals(entity.getAccount())) {
                    // Returning right after the removal stops the for-each loop before it would
                    // advance over the changed list.
                    items.remove(member);
                    notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public TeamMember getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.group_members_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeamMember teamMember = getItem(position);
        if (teamMember != null) {
            // Rows whose account has no local Employee record show the account, the default head
            // and no remove button, so nothing of a recycled row's member stays on them.
            Employee employee = EmployeeDaoImpl.getInstance().getEmployee(teamMember.getAccount());
            if (employee != null) {
                UserIconUtil.displayUserIcon(employee.getId(), holder.icon, true);
                holder.title.setText(employee.getDisplayName());
                // The button shows only when the logged-in account is the creator and the row is
                // someone else. Example: with creator "a" logged in, row "b" gets the button and
                // row "a" does not; with "b" logged in, no row gets it.
                if (teamCreator.equals(DataUtils.getAccount()) && !teamMember.getAccount().equals(DataUtils.getAccount())) {
                    holder.remove.setVisibility(View.VISIBLE);
                    // The listener captures this row's member and employee, so a new one is set on
                    // each bind.
                    holder.remove.setOnClickListener(new OnRemoveBottonClicklistener(teamMember, employee));
                } else {
                    holder.remove.setVisibility(View.GONE);
                    holder.remove.setOnClickListener(null);
                }
            } else {
                holder.icon.setImageResource(R.mipmap.default_head);
                holder.title.setText(teamMember.getAccount());
                holder.remove.setVisibility(View.GONE);
                holder.remove.setOnClickListener(null);
            }
        }
        return convertView;
    }

    final class ViewHolder {

        public ImageView icon;

        public TextView title;

        public ImageView remove;

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.icon);
            title = (TextView) convertView.findViewById(R.id.title);
            remove = (ImageView) convertView.findViewById(R.id.iv_remove);
            // Starts hidden; getView then switches it to visible or gone for each row.
            remove.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Handles a tap on a row's remove button by asking for confirmation before calling the team
     * service.
     */
    class OnRemoveBottonClicklistener implements View.OnClickListener {

        private TeamMember item;

        private Employee employee;

        public OnRemoveBottonClicklistener(TeamMember item, Employee employee) {
            this.item = item;
            this.employee = employee;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            ConfirmDialog dialog = new ConfirmDialog(activity);
            final View.OnClickListener listener;
            String message;
            // The button appears only to the creator, on other members' rows. So two listed items
            // means the creator and this member, and removing the member would leave the creator
            // alone; in that case the team is dismissed instead.
            if (items.size() == 2) {
                // The dismiss prompt takes no arguments, while the remove prompt below fills in
                // the member's display name.
                message = String.format(activity.getString(R.string.im_banned_dismiss_prompt));
                listener = new OnDismissTeamListener(dialog, item);
            } else {
                message = String.format(activity.getString(R.string.im_banned_remove_prompt), employee.getDisplayName());
                listener = new OnRemoveMeberListener(dialog, item);
            }
            dialog.setMessageText(message);
            // The chosen listener runs on confirm; the cancel button only closes the dialog.
            dialog.setShowConfirm(listener);
            dialog.setmCancelText(activity.getResources().getString(R.string.cancel));
            dialog.setCenter(true);
            dialog.show();
            NBSEventTraceEngine.onClickEventExit();
        }

        class OnDismissTeamListener implements View.OnClickListener {

            private ConfirmDialog dialog;

            private TeamMember item;

            public OnDismissTeamListener(ConfirmDialog dialog, TeamMember item) {
                this.dialog = dialog;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The dialog is closed before the request starts, so the result shows only as a
                // toast.
                dialog.dismiss();
                NIMClient.getService(TeamService.class).dismissTeam(item.getTid()).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The team no longer exists after dismissal, so the member screen is
                        // closed before the success toast.
                        activity.finish();
                        Utils.showToast("操作成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        // The failure toast appends the service's error code; an exception shows
                        // the message without one.
                        Utils.showToast("操作失败：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Utils.showToast("操作失败");
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }

        }

        class OnRemoveMeberListener implements View.OnClickListener {

            private ConfirmDialog dialog;

            private TeamMember item;

            public OnRemoveMeberListener(ConfirmDialog dialog, TeamMember item) {
                this.dialog = dialog;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                // Removes by the team id and account taken from the captured member; success is
                // reported only by a toast here.
                NIMClient.getService(TeamService.class).removeMember(item.getTid(), item.getAccount()).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Utils.showToast("操作成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        Utils.showToast("操作失败：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Utils.showToast("操作失败");
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }

        }

    }
}
