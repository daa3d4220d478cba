/*
 * Shows a team's member list and keeps it in step with member removals reported by the IM SDK.
 * findView reads the team id from the intent, loads the team and its members from the local
 * TeamService, and registers the removal observer. That observer shares the tid and adapter
 * fields, so it only works once findView has set both, and onDestroy unregisters it.
 */
package com.elvania.crm.activity.im;

import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.im.GroupMembersAdapter;
import com.isales.saas.crm.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

/**
 * A team's members; its creator can remove a member, or dismiss the team when one other is left.
 */
public class GroupMembersActivity extends CommonActivity {

    /**
     * Intent extra key carrying the team id; the value is read once in findView.
     */
    public static final String EXTRA_TID = "tid";

    private GroupMembersAdapter adapter;
    private String tid;

    /**
     * Removal events are filtered by team id, so only members of the team shown here leave the
     * adapter.
     */
    private final Observer<TeamMember> memberRemoved = new Observer<TeamMember>() {
        @Override
        public void onEvent(TeamMember member) {
            if (member.getTid().equals(tid)) {
                adapter.removeItem(member);
            }
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.im_group_members;
    }

    @Override
    protected void findView() {
        super.findView();
        setTvLeft(R.string.back, 0);
        tid = getIntent().getStringExtra(EXTRA_TID);
        TeamService teamService = NIMClient.getService(TeamService.class);
        Team team = teamService.queryTeam(tid);
        // An unknown team id closes the screen before the adapter exists or the observer is
        // registered.
        if (team == null) {
            finish();
            return;
        }
        topbarTitle.setText(team.getName());
        // The creator's account goes to the adapter along with the member list; what it does with
        // it is up to the adapter.
        adapter = new GroupMembersAdapter(this, teamService.queryMemberList(tid), team.getCreator());
        ((ListView) findViewById(R.id.group_members_list)).setAdapter(adapter);
        // Registered with true here and unregistered with false in onDestroy; the two calls must
        // stay paired so the observer does not outlive the activity.
        teamService.observeMemberRemove(memberRemoved, true);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(TeamService.class).observeMemberRemove(memberRemoved, false);
        super.onDestroy();
    }
}
