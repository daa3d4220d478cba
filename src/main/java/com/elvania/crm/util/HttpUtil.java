package com.elvania.crm.util;

import com.elvania.crm.data.model.Login;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Direct HTTP requests to the CRM server (Apache HttpClient), for what HttpRequestProxy does not
 * send, such as file uploads.
 */
public class HttpUtil {

    public static HttpClient getHttpClient() {
        return HttpClients.createDefault();
    }

    /** The login code the server knows the user by; gzip asks for a compressed reply. */
    public static void addHeaders(HttpPost request, boolean gzip) {
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        if (login != null && login.getCode() != null) {
            request.addHeader(HttpRequestProxy.HEADER_LOGIN_CODE, login.getCode());
        }
        if (gzip) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }

    /** The reply's body as UTF-8 text, unzipped when the server zipped it. */
    public static String getResponseText(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        Header encoding = response.getFirstHeader("Content-Encoding");
        InputStream in = entity.getContent();
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
