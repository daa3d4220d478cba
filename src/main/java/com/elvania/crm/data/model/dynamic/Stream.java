/*
 * Persists a dynamic-stream record through ORMLite in the dynamicStream table, holding an action,
 * its raw actionValue text and the owning dynamicId. The actionValue is parsed from JSON into a
 * CallRecordActionValue only on first request and kept in an unmapped field, so later calls reuse
 * it. While parsing, the entity looks for a matching call-voice mp3 on external storage, then
 * under FileUtils.getStorageDirectory(), and if one exists it stores that path and sets the play
 * status to 2.
 */
package com.elvania.crm.data.model.dynamic;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.dynamic.DynamicStreamDaoImpl;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;

@DatabaseTable(daoClass = DynamicStreamDaoImpl.class, tableName = "dynamicStream")
public class Stream extends DbEntity {

    @DatabaseField
    private String action;
    @DatabaseField
    private String actionValue;
    @DatabaseField
    private String dynamicId;
    private CallRecordActionValue callRecordActionValue;

    public Stream(String action, String actionValue) {
        this.action = action;
        this.actionValue = actionValue;
    }

    public Stream() {
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    private static final long serialVersionUID = 978416254208666634L;

    /**
     * Parses only while the cache is null and actionValue has length, so an actionValue changed
     * after the first parse is not re-read unless the cache is first reset through
     * setCallRecordActionValue(null).
     */
    public CallRecordActionValue getCallRecordActionValue() {
        if (callRecordActionValue == null && StringUtils.hasLength(actionValue)) {
            Gson gson = new Gson();
            Type type = new TypeToken<CallRecordActionValue>() {
            }.getType();
            callRecordActionValue = gson.fromJson(actionValue, type);
            initVoiceFilePath(callRecordActionValue);
        }
        return callRecordActionValue;
    }

    public void setCallRecordActionValue(CallRecordActionValue callRecordActionValue) {
        this.callRecordActionValue = callRecordActionValue;
    }

    private void initVoiceFilePath(CallRecordActionValue callRecordActionValue) {

        final String appNameEn = MainApplication.getInstance().getContext().getResources().getString(R.string.app_name_en);
        // The detail id appears twice; for detail id 42 the name is call_voice_42-42.mp3.
        final String fileName = "call_voice_" + callRecordActionValue.getDetailId() + "-" + callRecordActionValue.getDetailId() + ".mp3";
        final String filePath = Environment.getExternalStorageDirectory() + "/" + appNameEn + "/" + fileName;
        final File tmpFile = new File(filePath);
        if (tmpFile.exists()) {
            callRecordActionValue.setFilePath(filePath);
            callRecordActionValue.setStatusPlay(2);
        } else {
            // Fallback location; if neither file exists, filePath and the play status stay as Gson
            // set them.
            final String extFilePath = FileUtils.getStorageDirectory() + "/" + appNameEn + "/" + fileName;
            final File extTmpFile = new File(extFilePath);
            if (extTmpFile.exists()) {
                callRecordActionValue.setFilePath(extFilePath);
                callRecordActionValue.setStatusPlay(2);
            }
        }
    }


    @Override
    public String toString() {
        // Prints the cached field directly, so it shows null until getCallRecordActionValue has
        // parsed, and it never triggers parsing itself.
        return "Stream{" +
                "action='" + action + '\'' +
                ", actionValue='" + actionValue + '\'' +
                ", dynamicId='" + dynamicId + '\'' +
                ", callRecordActionValue=" + callRecordActionValue +
                '}';
    }
}
