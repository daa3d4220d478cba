/*
 * Stand-in for the NetEase IM SDK's message states (not served by any registry).
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail
}
