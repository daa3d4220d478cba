package com.elvania.crm.data.model.dynamic;

import java.util.List;

/**
 * A posted dynamic: its author, text and time, the streams (call records and the like) it carries,
 * who liked it and its comments (each an author, text and time).
 */
public class DynamicInfo {

    private Long id;
    private String content;
    private String createTime;
    private List<Stream> streams;
    private String userName;
    private List<String> likes;
    private List<DynamicInfo> comments;

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public String getUserName() {
        return userName;
    }

    public List<String> getLikes() {
        return likes;
    }

    public List<DynamicInfo> getComments() {
        return comments;
    }
}
