/*
 * Sends a GET to the CRM server and returns the whole reply body as UTF-8 text inside a
 * RequestResult, with the stored login code as a header when a login exists. Any failure, from a
 * bad URL to no network, yields a failed result with a null body instead of an exception.
 */
package com.elvania.crm.util;

import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs to the CRM server with the login code. A path without a scheme is taken from
 * the base URL setting.
 */
public class HttpCommonUtils {

    public RequestResult<String> doHttpGet(String url) {
        try {
            // A relative path such as "a/b" becomes the base URL, a slash, then the path; anything
            // starting with "http" is used as given.
            String full = url.startsWith("http") ? url : Config.getBaseUrl() + "/" + url;
            HttpURLConnection connection = (HttpURLConnection) new URL(full).openConnection();
            Login login = MainApplication.getInstance().getPreferces().getLogin();
            if (login != null && login.getCode() != null) {
                connection.setRequestProperty(HttpRequestProxy.HEADER_LOGIN_CODE, login.getCode());
            }
            // For statuses of 400 and above HttpURLConnection throws here, so those replies end in
            // the catch as (false, null).
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Success needs exactly status 200; any other status that still has a body returns
                // its text but flagged as failed.
                return new RequestResult<String>(connection.getResponseCode() == 200, out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new RequestResult<String>(false, null);
        }
    }
}
