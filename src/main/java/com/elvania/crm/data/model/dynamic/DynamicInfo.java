package com.elvania.crm.data.model.dynamic;

import java.util.List;

/**
 * A posted dynamic: its text and time, and the streams (call records and the like) it carries.
 */
public class DynamicInfo {

    private Long id;
    private String content;
    private String createTime;
    private List<Stream> streams;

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
}
