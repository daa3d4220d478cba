/*
 * Wraps the app's private SharedPreferences file, named after the application name, with typed
 * read and write helpers that commit synchronously, and keeps a second file named "modelUser" for
 * per-module user ids and names. Login, tenant, user detail, startup config and call-sync settings
 * are stored as JSON strings, parsed with Gson into fields on first access, and then served from
 * those fields. getModelUserId and getModelUserName fall back to the login user in some cases.
 * clear wipes both files and then writes the base-data flag back as false. The remaining session
 * fields are plain in-memory accessors.
 */
package com.elvania.crm.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.netease.notification.Emotion;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.InitConfigInfo;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrefercesService {

    Long empId;
    Long groupId;
    private InitConfigInfo initConfigInfo;
    private Login login;
    private UserDetail userDetail;
    private Tenant tenant;
    private SyncDataSwitch syncDataSwitch;
    private String appNameEn;
    private String currentFragment;
    private String currentFragmentTemporary;
    int currentMailFragment;
    /**
     * Starts null and stays null until setImFileTasks runs, so readers of getImFileTasks must
     * allow for null; offlineInvitedInfo below behaves the same way.
     */
    private Map<Long, AsyncTask<String, Integer, Integer>> imFileTasks;
    private Map<String, Long> offlineInvitedInfo;
    private boolean newVersion;
    /**
     * Unlike the two maps above, the emotion map and list start empty rather than null, so their
     * getters return a usable collection before any setter runs.
     */
    private Map<String, Integer> emotionsMap = new HashMap<String, Integer>();
    
    private List<Emotion> emotionsList = new ArrayList<Emotion>();

    private final Logger logger = LoggerFactory.getLogger(PrefercesService.class);
    private long refreshLatestTime;
    
    private Context context;

    /**
     * MainApplication must already exist, since the context comes from it; appNameEn then names
     * the preferences file that every unqualified get and put below reads or writes.
     */
    public PrefercesService() {
        context = MainApplication.getInstance().getContext();
        appNameEn = Common.getAppName();
    }

    /**
     * commit writes to disk synchronously on the calling thread, and its success flag is ignored;
     * with Android's editor a null value removes the key rather than storing null.
     */
    public void put(String key, String value) {
        SharedPreferences perferences = context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences perferences = context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences perferences = context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Picks the typed setter from each value's runtime class, so an Integer stays readable through
     * getInt, while Double, Short or any other object falls through to its toString form; for
     * example {"a": 3, "b": 2.5} stores int 3 and string "2.5". Every value must be non-null
     * because toString is called on it, and all entries go out in one commit.
     */
    public void put(Map<String, ?> params) {
        SharedPreferences perferences = context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        for(String key : params.keySet()) {
            if (params.get(key) instanceof Integer) {
                editor.putInt(key, Integer.valueOf(params.get(key).toString()));
            } else if (params.get(key) instanceof Boolean) {
                editor.putBoolean(key, (Boolean)params.get(key));
            } else if (params.get(key) instanceof Long) {
                editor.putLong(key, (Long)params.get(key));
            } else if (params.get(key) instanceof Float) {
                editor.putFloat(key, (Float)params.get(key));
            } else {
                editor.putString(key, params.get(key).toString());
            }
        }
        editor.commit();
    }

    /**
     * Returns null for a missing key; a key stored with a non-string type makes SharedPreferences
     * throw ClassCastException.
     */
    public String get(String key) {
        SharedPreferences perferences = context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE);
        String result = perferences.getString(key, null);
        return result;
    }

    /**
     * A missing key reads as false, so absence and a stored false look the same.
     */
    public boolean getBoolean(String key) {
        SharedPreferences perferences = context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE);
        boolean result = perferences.getBoolean(key, false);
        return result;
    }

    /**
     * A missing key reads as -1, so callers cannot tell it apart from a stored -1.
     */
    public int getInt(String key) {
        SharedPreferences perferences = context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE);
        int result = perferences.getInt(key, -1);
        return result;
    }

    public Map<String, ?> getAll() {
        SharedPreferences perferences = context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE);
        return perferences.getAll();
    }

    /**
     * Clears the main file and then the modelUser file, and clearModelUser then writes
     * is_getbasedate_info as false, so the main file is not left empty. Cached objects such as
     * login and tenant keep their values because only the files are touched.
     */
    public void clear() {
        context.getSharedPreferences(appNameEn, Context.MODE_PRIVATE).edit().clear().commit();
        clearModelUser();
    }

    /**
     * Parses the stored JSON once and caches it, so while the field is non-null any later change
     * to INIT_CONFIG_INFO in the file is not seen. A missing key, or a parse error that is logged,
     * leaves the field null, and the next call tries again. The other JSON getters below follow
     * the same pattern with their own keys.
     */
    public InitConfigInfo getInitConfigInfo() {
        try {
            if (initConfigInfo == null) {
                String value = get("INIT_CONFIG_INFO");
                if (value != null) {
                    Gson gson = new Gson();
                    initConfigInfo = gson.fromJson(value, InitConfigInfo.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return initConfigInfo;
    }

    /**
     * Replaces only the cached object and writes nothing to the file; passing null makes the next
     * get reload from INIT_CONFIG_INFO. setLogin, setTenant and setUserDetail behave the same way.
     */
    public void setInitConfigInfo(InitConfigInfo initConfigInfo) {
        this.initConfigInfo = initConfigInfo;
    }

    public Login getLogin() {
        try {
            if (login == null) {
                String value = get("LOGIN_INFO");
                if (value != null) {
                    Gson gson = new Gson();
                    login = gson.fromJson(value, Login.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public Tenant getTenant() {
        try {
            if (tenant == null) {
                String value = get("SERVICE_TENANT");
                if (value != null) {
                    Gson gson = new Gson();
                    tenant = gson.fromJson(value, Tenant.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public SyncDataSwitch getSyncDataSwitch() {
        try {
            if (syncDataSwitch == null) {
                String value = get("setting_call_sync_device_history");
                if (value != null) {
                    Gson gson = new Gson();
                    syncDataSwitch = gson.fromJson(value, SyncDataSwitch.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return syncDataSwitch;
    }

    /**
     * Unlike the other setters, this one writes the JSON to the file before updating the cache, so
     * the value survives a restart; Gson writes the text null for a null argument, which parses
     * back to null.
     */
    public void setSyncDataSwitch(SyncDataSwitch syncDataSwitch) {
        Gson gson = new Gson();
        put("setting_call_sync_device_history", gson.toJson(syncDataSwitch));
        this.syncDataSwitch = syncDataSwitch;
    }

    public UserDetail getUserDetail() {
        try {
            if (userDetail == null) {
                String value = get("SERVICE_USER_DETAIL");
                if (value != null) {
                    Gson gson = new Gson();
                    userDetail = gson.fromJson(value, UserDetail.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    /**
     * Starts from the login user's id and lets a stored per-module id override it; the key is the
     * module's string form followed by Id in the modelUser file. With no login and no entry the
     * result is null. A stored value that is not a number makes Long.valueOf throw, though
     * setModelUserId only writes String.valueOf of a Long.
     */
    public Long getModelUserId(Common.ModuleName modelName) {
        Long userId = null;
        Login login = getLogin();
        if (login != null) {
            userId = login.getUserId();
        }
        if (modelName != null) {
            String modelUserId = getByModelUser(modelName + "Id");
            if (modelUserId != null) {
                userId = Long.valueOf(modelUserId);
            }
        }
        return userId;
    }

    /**
     * Unlike getModelUserId there is no fallback: when a module is given, only its stored name or
     * null is returned, and the login name is used only when the module is null.
     */
    public String getModelUserName(Common.ModuleName modelName) {
        String modelUserName = null;
        if (modelName == null) {
            Login login = getLogin();
            if (login != null) {
                modelUserName = login.getUserName();
            }
        } else {
            modelUserName = getByModelUser(modelName + "Name");
        }
        return modelUserName;
    }
    /**
     * Reads the separate modelUser file rather than the app-named one, so get and getAll never see
     * these entries.
     */
    private String getByModelUser(String key) {
        SharedPreferences perferences = context.getSharedPreferences("modelUser", Context.MODE_PRIVATE);
        String result = perferences.getString(key, null);
        return result;
    }

    private void setByModelUser(String key, String value) {
        SharedPreferences perferences = context.getSharedPreferences("modelUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A null module or null id makes this a no-op, so an existing entry cannot be removed through
     * it; setModelDisplayName below follows the same rule.
     */
    public void setModelUserId(Common.ModuleName modelName, Long id) {
        if (modelName != null && id != null) {
            setByModelUser(modelName + "Id", String.valueOf(id));
        }
    }

    public void setModelDisplayName(Common.ModuleName modelName, String modelDisplayName) {
        if (modelName != null && modelDisplayName != null) {
            setByModelUser(modelName + "Name", modelDisplayName);
        }
    }

    /**
     * Besides wiping the modelUser file, it resets is_getbasedate_info in the main file to false,
     * so clear and direct callers both leave that flag reading false.
     */
    public void clearModelUser() {
        SharedPreferences perferences = context.getSharedPreferences("modelUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        editor.clear();
        editor.commit();
        clearBaseDataFlag();
    }

    public void clearBaseDataFlag() {
        // Opens the file by Common.getAppName() directly rather than through appNameEn, so it
        // writes to the same file only while that name matches the one read at construction.
        SharedPreferences perferences = context.getSharedPreferences(Common.getAppName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        editor.putBoolean("is_getbasedate_info", false).commit();
        editor.commit();
    }

    /**
     * From here on the fragment names, ids, flags and collections are plain in-memory accessors;
     * none of them is written to preferences, so they start over with each new instance or
     * process.
     */
    public String getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

    public int getCurrentMailFragment() {
        return currentMailFragment;
    }

    public void setCurrentMailFragment(int currentMailFragment) {
        this.currentMailFragment = currentMailFragment;
    }

    public String getCurrentFragmentTemporary() {
        return currentFragmentTemporary;
    }

    public void setCurrentFragmentTemporary(String currentFragmentTemporary) {
        this.currentFragmentTemporary = currentFragmentTemporary;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return groupId;
    }

	public Long getEmpId() {
		return empId;
	}

	public void setEmpId(Long empId) {
		this.empId = empId;
	}

    public Map<Long, AsyncTask<String, Integer, Integer>> getImFileTasks() {
        return imFileTasks;
    }

    public void setImFileTasks(Map<Long, AsyncTask<String, Integer, Integer>> imFileTasks) {
        this.imFileTasks = imFileTasks;
    }

    public Map<String, Long> getOfflineInvitedInfo() {
        return offlineInvitedInfo;
    }

    public void setOfflineInvitedInfo(Map<String, Long> offlineInvitedInfo) {
        this.offlineInvitedInfo = offlineInvitedInfo;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public Map<String, Integer> getEmotionsMap() {
        return emotionsMap;
    }

    public void setEmotionsMap(Map<String, Integer> emotionsMap) {
        this.emotionsMap = emotionsMap;
    }

    public List<Emotion> getEmotionsList() {
        return emotionsList;
    }

    public void setEmotionsList(List<Emotion> emotionsList) {
        this.emotionsList = emotionsList;
    }

	/**
	 * Defaults to 0 until set and, like the other session fields, is kept only in memory.
	 */
	public long getRefreshLatestTime() {
		return refreshLatestTime;
	}

	public void setRefreshLatestTime(long refreshLatestTime) {
		this.refreshLatestTime = refreshLatestTime;
	}

}
