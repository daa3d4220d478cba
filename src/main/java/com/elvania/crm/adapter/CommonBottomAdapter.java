/*
 * Feeds an expandable list whose groups are departments and whose children are each department's
 * manage users, with both drawn from one row layout. Group rows hide the check mark. Child rows
 * show it selected when the user is in selectedManageUsers. A tap on a child row edits that list
 * and redraws every row, and multipleChoice decides whether earlier picks survive a new one.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.ManageUser;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Departments with their users; a tap on a user picks them (several in multiple choice, else one).
 */
public class CommonBottomAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private List<Department> items;
    private boolean multipleChoice;
    /**
     * The live selection. It is searched with contains and edited with remove, so it relies on
     * ManageUser's equals; getSelectedManageUsers hands out this same list.
     */
    private ArrayList<ManageUser> selectedManageUsers = new ArrayList<ManageUser>();

    public CommonBottomAdapter(Context context, List<Department> items) {
        this.context = context;
        // A null list becomes an empty one so the counts work; setItems keeps whatever list it is
        // given.
        this.items = items == null ? new ArrayList<Department>() : items;
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public void setItems(List<Department> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Copies the given picks; null picks none. */
    public void setSelectedManageUsers(List<ManageUser> users) {
        // Later taps edit this new list, not the caller's.
        selectedManageUsers = users == null ? new ArrayList<ManageUser>() : new ArrayList<ManageUser>(users);
        notifyDataSetChanged();
    }

    public List<ManageUser> getSelectedManageUsers() {
        return selectedManageUsers;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getManageUsers().size();
    }

    @Override
    public Department getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public ManageUser getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getManageUsers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so an id changes whenever the items change.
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
        if (convertView == null) {
            // A row is inflated only when no recycled view is handed in.
            convertView = LayoutInflater.from(context).inflate(R.layout.common_bottom_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.common_bottom_item_name)).setText(getGroup(groupPosition).getName());
        convertView.findViewById(R.id.common_bottom_item_check).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_bottom_item, parent, false);
        }
        final ManageUser user = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.common_bottom_item_name)).setText(user.getDisplayName());
        View check = convertView.findViewById(R.id.common_bottom_item_check);
        check.setVisibility(View.VISIBLE);
        check.setSelected(selectedManageUsers.contains(user));
        // The listener is set again on every bind, because a recycled row must act for the user it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a user who is already picked unpicks them, even in single choice, which
                // can leave nobody picked.
                if (selectedManageUsers.contains(user)) {
                    selectedManageUsers.remove(user);
                } else {
                    // In single choice the old pick is dropped first, so at most one user stays
                    // picked; picking B after A leaves only B.
                    if (!multipleChoice) {
                        selectedManageUsers.clear();
                    }
                    selectedManageUsers.add(user);
                }
                // Redraws every row, so a check that was dropped elsewhere, such as A's, clears
                // too.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
