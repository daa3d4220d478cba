/*
 * Feeds an expandable list whose groups are MailSlidingInfo entries and whose children are the
 * MailBox rows in each group's child list. The group list is empty until refreshListData runs.
 * That method copies the groups it is given, fills their unread counts from the local database for
 * the mail module's employee, and then asks the list to redraw. Group and box rows share one
 * layout, built by row. Box rows carry a click listener that turns a tap into a local broadcast.
 */
package com.elvania.crm.adapter.mail;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.data.model.mail.MailSlidingInfo;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.fragment.MailListFragment;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.isales.saas.crm.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder drawer of the mail list: the groups with their cached unread counts, and under the
 * other-files and tag groups their boxes. A box's tap closes the drawer and switches the list to
 * it (ACTION_SWITCH_BOX; isTags for a tag).
 */
public class MailSlidingAdapter extends BaseExpandableListAdapter {

    /**
     * Position of the tag group. A tap on a child of the group at position 8 sends isTags true,
     * and a tap in any other group sends false, so this value must change if the tag group moves.
     */
    private static final int TAG_GROUP = 8;

    private final MailListFragment fragment;
    /**
     * Starts empty, so every count is zero before the first refresh. refreshListData replaces the
     * list itself, but the MailSlidingInfo objects stay the caller's, so the counts it sets are
     * visible to the caller too.
     */
    private List<MailSlidingInfo> groups = new ArrayList<MailSlidingInfo>();

    public MailSlidingAdapter(MailListFragment fragment) {
        this.fragment = fragment;
    }

    /** Takes the groups and gives each folder group the owner's cached unread count. */
    public void refreshListData(List<MailSlidingInfo> groups) {
        this.groups = new ArrayList<MailSlidingInfo>(groups);
        // If the DAO lookup or a query throws SQLException, the loop stops there. Groups already
        // visited keep their new counts, the rest keep their old ones, and the list is still
        // redrawn below.
        try {
            MailUnreadCountDaoImpl dao = (MailUnreadCountDaoImpl) DBHelper.getInstance().getDao(MailUnreadCount.class);
            Long empId = DataUtils.getModuleEmpId(Common.ModuleName.MAIL);
            for (MailSlidingInfo info : this.groups) {
                // Groups without an id keep whatever count they already carry.
                if (info.getId() != null) {
                    info.setUnReadCount(dao.getUnreadCount(empId, info.getId(), false));
                }
            }
        } catch (SQLException e) {
            // the counts stay as they were
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing child list counts as zero children, so the list never calls getChild, which
        // does no null check, for that group.
        List<MailBox> children = groups.get(groupPosition).getChildList();
        return children == null ? 0 : children.size();
    }

    @Override
    public MailSlidingInfo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public MailBox getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and a child id is unique only within its group. With
        // hasStableIds false, the list does not rely on these ids across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MailSlidingInfo info = getGroup(groupPosition);
        View view = row(convertView, parent, info.getName(), info.getUnReadCount());
        ((TextView) view.findViewById(R.id.mail_sliding_name)).setCompoundDrawablesWithIntrinsicBounds(
                info.getIconRes(), 0, 0, 0);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final MailBox box = getChild(groupPosition, childPosition);
        View view = row(convertView, parent, box.getMailboxname(), box.getUnreadCount());
        // A new listener is set on every bind, so a recycled row always acts for the box it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onTvRightNextClick();
                Intent intent = new Intent("com.elvania.crm.ACTION_SWITCH_BOX");
                intent.putExtra("folderId", Long.valueOf(box.getId()));
                intent.putExtra("folderName", box.getMailboxname());
                intent.putExtra("isTags", groupPosition == TAG_GROUP);
                // Only receivers registered for this action inside the app's own process receive
                // the broadcast.
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
            }
        });
        return view;
    }

    private static View row(View convertView, ViewGroup parent, String name, int unread) {
        // Inflates with attachToRoot false because the list adds the row itself; the parent only
        // supplies layout parameters.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_sliding_item, parent, false);
        ((TextView) view.findViewById(R.id.mail_sliding_name)).setText(name);
        TextView count = (TextView) view.findViewById(R.id.mail_sliding_count);
        count.setText(String.valueOf(unread));
        // For example, an unread count of 3 shows "3", while 0 or less hides the badge, and GONE
        // also frees its space.
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
