package com.netease.notification;

/**
 * What a conversation row shows as its last message.
 */
public class MessageViewer {

    private String displayContent;

    public MessageViewer(String displayContent) {
        this.displayContent = displayContent;
    }

    public String getDisplayContent() {
        return displayContent;
    }
}
