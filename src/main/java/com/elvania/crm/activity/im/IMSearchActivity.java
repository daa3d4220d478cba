/*
 * Runs a local search on every edit of the input field, matching colleagues from the employee
 * table and teams from the IM SDK. search fills an employee list and an ordered team map, each
 * team mapped to its matching member names. It then hands both, with the keyword, to two list
 * adapters. The mode from the intent is passed to both adapters when they are built, and a tap in
 * either list opens the matching chat and closes the screen.
 */
package com.elvania.crm.activity.im;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.adapter.im.OnIconClickListener;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.isales.saas.crm.R;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches colleagues by name and teams by their name or their members' names; a tapped result
 * opens its chat (a colleague's as a tap on the avatar does). In ALL mode each list shows at most
 * three results.
 */
public class IMSearchActivity extends CommonNoTopBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra holding a serialized SearchMode; findView falls back to ALL when it is absent.
     */
    public static final String EXTRA_MODE = "mode";

    public enum SearchMode {
        ALL, EMPLOYEE, TEAM
    }

    private EmpSearchResultAdapter empAdapter;
    private TeamSearchResultAdapter teamAdapter;
    private ListView empList;
    private ListView teamList;

    @Override
    protected int getLayoutResID() {
        return R.layout.im_search;
    }

    @Override
    protected void findView() {
        SearchMode mode = (SearchMode) getIntent().getSerializableExtra(EXTRA_MODE);
        if (mode == null) {
            mode = SearchMode.ALL;
        }
        empList = (ListView) findViewById(R.id.im_search_emp_list);
        teamList = (ListView) findViewById(R.id.im_search_team_list);
        // Both adapters start with null items and an empty keyword, so the lists stay empty until
        // the user types.
        empAdapter = new EmpSearchResultAdapter(this, null, mode, "");
        teamAdapter = new TeamSearchResultAdapter(this, null, mode, "");
        empList.setAdapter(empAdapter);
        teamList.setAdapter(teamAdapter);
    }

    @Override
    protected void setListener() {
        empList.setOnItemClickListener(this);
        teamList.setOnItemClickListener(this);
        ((EditText) findViewById(R.id.im_search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input made only of spaces counts as empty and clears the
                // results.
                search(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rebuilds both result sets synchronously on the calling thread. For each team it queries the
     * member list and resolves each member's display name. It keeps the team when either its name
     * or any member name contains the keyword.
     */
    private void search(String keyword) {
        List<Employee> employees = null;
        Map<Team, List<String>> teams = null;
        // An empty keyword leaves both collections null, which clears both lists through setItems.
        if (StringUtils.hasLength(keyword)) {
            employees = EmployeeDaoImpl.getInstance().queryByName(keyword);
            // LinkedHashMap keeps the teams in the order queryTeamList returns them.
            teams = new LinkedHashMap<Team, List<String>>();
            TeamService teamService = NIMClient.getService(TeamService.class);
            for (Team team : teamService.queryTeamList()) {
                List<String> names = new ArrayList<String>();
                for (TeamMember member : teamService.queryMemberList(team.getId())) {
                    String name = IMManager.getContactName(member.getAccount(), SessionTypeEnum.P2P);
                    // contains is case-sensitive; for keyword "an", "Dan" matches but "Ann" does
                    // not.
                    if (name.contains(keyword)) {
                        names.add(name);
                    }
                }
                // A team matched only by its name is kept with an empty names list. For example, a
                // team named "Plan" with no matching members maps to [].
                if (!names.isEmpty() || team.getName().contains(keyword)) {
                    teams.put(team, names);
                }
            }
        }
        // Items and keyword are both set before notifyDataSetChanged, so each list redraws once
        // with consistent data.
        empAdapter.setItems(employees);
        empAdapter.setKeyword(keyword);
        empAdapter.notifyDataSetChanged();
        teamAdapter.setItems(teams);
        teamAdapter.setKeyword(keyword);
        teamAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == empList) {
            // Reuses the avatar click listener, so opening a colleague from a search result
            // behaves the same as tapping their avatar.
            new OnIconClickListener(this, empAdapter.getItem(position)).onClick(view);
        } else {
            Team team = teamAdapter.getItem(position);
            // Any click that does not come from the employee list is treated as a team row.
            IMManager.toChat(this, team.getId(), team.getName(), SessionTypeEnum.Team, 0);
        }
        // The search screen closes after either kind of result opens.
        finish();
    }
}
