/*
 * Stand-in for the NetEase IM SDK's team member (not served by any registry): an account in a team.
 */
package com.netease.nimlib.sdk.team.model;

public class TeamMember {

    private final String tid;

    private final String account;

    public TeamMember(String tid, String account) {
        this.tid = tid;
        this.account = account;
    }

    public String getTid() {
        return tid;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TeamMember && tid.equals(((TeamMember) other).tid)
                && account.equals(((TeamMember) other).account);
    }

    @Override
    public int hashCode() {
        return tid.hashCode() * 31 + account.hashCode();
    }
}
