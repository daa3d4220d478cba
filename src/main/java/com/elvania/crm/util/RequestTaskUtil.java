package com.elvania.crm.util;

import android.content.Context;

import com.elvania.crm.data.constant.Config;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Posts form fields to an action on the calling thread (a worker's, such as a service's) and
 * reads the whole reply as T: doFinal gets it, doReset is called when no reply could be read.
 */
public abstract class RequestTaskUtil<T> {

    private final Logger logger = LoggerFactory.getLogger(RequestTaskUtil.class);
    private final Class<T> type;
    private final int actionResId;

    public RequestTaskUtil(Class<T> type, Context context, int actionResId) {
        this.type = type;
        this.actionResId = actionResId;
    }

    public void exec(List<NameValuePair> params) {
        T result;
        try {
            HttpPost request = new HttpPost(Config.getAction(actionResId));
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpUtil.addHeaders(request, true);
            result = new Gson().fromJson(HttpUtil.getResponseText(HttpUtil.getHttpClient().execute(request)), type);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            result = null;
        }
        if (result == null) {
            doReset();
        } else {
            doFinal(result);
        }
    }

    protected abstract void doReset();

    public abstract void doFinal(T result);
}
