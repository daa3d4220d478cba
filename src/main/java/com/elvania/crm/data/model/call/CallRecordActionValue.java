package com.elvania.crm.data.model.call;

/**
 * A call-record stream's value: the call's detail id, and once its recording is found on the
 * phone, the file's path with statusPlay 2 (playable).
 */
public class CallRecordActionValue {

    private Long detailId;
    private String filePath;
    private int statusPlay;

    public Long getDetailId() {
        return detailId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatusPlay() {
        return statusPlay;
    }

    public void setStatusPlay(int statusPlay) {
        this.statusPlay = statusPlay;
    }
}
