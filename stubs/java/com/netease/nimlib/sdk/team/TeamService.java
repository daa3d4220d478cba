/*
 * Stand-in for the NetEase IM SDK's team service and its cloud (not served by any registry): teams and
 * their members kept in memory. An unknown team or member fails with code 404; the creator cannot be
 * removed from a team (code 403), it can only be dismissed. The member-removal observers hear of each
 * member removed.
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TeamService {

    public static final int NOT_FOUND = 404;

    public static final int FORBIDDEN = 403;

    private final Map<String, Team> teams = new LinkedHashMap<>();

    private final Map<String, List<String>> members = new LinkedHashMap<>();

    private final List<Observer<TeamMember>> removeObservers = new CopyOnWriteArrayList<>();

    private int lastId;

    public void observeMemberRemove(Observer<TeamMember> observer, boolean register) {
        if (register) {
            removeObservers.add(observer);
        } else {
            removeObservers.remove(observer);
        }
    }

    /** Makes a team with ids "1", "2", ...; the creator is its first member, then the given accounts. */
    public synchronized Team createTeam(String name, String creator, List<String> accounts) {
        Team team = new Team(String.valueOf(++lastId), name, creator);
        List<String> list = new ArrayList<>();
        list.add(creator);
        for (String account : accounts) {
            if (!list.contains(account)) {
                list.add(account);
            }
        }
        teams.put(team.getId(), team);
        members.put(team.getId(), list);
        return team;
    }

    public synchronized List<Team> queryTeamList() {
        return new ArrayList<>(teams.values());
    }

    /** The team, or null when there is none with this id. */
    public synchronized Team queryTeam(String tid) {
        return teams.get(tid);
    }

    /** The team's members in the order they joined; empty for an unknown team. */
    public synchronized List<TeamMember> queryMemberList(String tid) {
        List<TeamMember> result = new ArrayList<>();
        List<String> accounts = members.get(tid);
        if (accounts != null) {
            for (String account : accounts) {
                result.add(new TeamMember(tid, account));
            }
        }
        return result;
    }

    public synchronized InvocationFuture<Void> dismissTeam(String tid) {
        if (teams.remove(tid) == null) {
            return InvocationFuture.failure(NOT_FOUND);
        }
        members.remove(tid);
        return InvocationFuture.success(null);
    }

    public synchronized InvocationFuture<Void> removeMember(String tid, String account) {
        Team team = teams.get(tid);
        if (team == null || !members.get(tid).contains(account)) {
            return InvocationFuture.failure(NOT_FOUND);
        }
        if (team.getCreator().equals(account)) {
            return InvocationFuture.failure(FORBIDDEN);
        }
        members.get(tid).remove(account);
        for (Observer<TeamMember> observer : removeObservers) {
            observer.onEvent(new TeamMember(tid, account));
        }
        return InvocationFuture.success(null);
    }
}
