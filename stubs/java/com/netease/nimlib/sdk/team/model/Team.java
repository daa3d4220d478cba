/*
 * Stand-in for the NetEase IM SDK's team (not served by any registry): a group chat with an id, a name
 * and its creator's account. Teams are equal when their ids are.
 */
package com.netease.nimlib.sdk.team.model;

public class Team {

    private final String id;

    private final String name;

    private final String creator;

    public Team(String id, String name, String creator) {
        this.id = id;
        this.name = name;
        this.creator = creator;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Team && id.equals(((Team) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
