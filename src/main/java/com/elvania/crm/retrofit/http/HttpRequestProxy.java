/*
 * Wraps a Retrofit RestAdapter in a lazily created singleton and offers asynchronous and
 * synchronous calls over one two-method interface. Both paths turn the params into text fields,
 * post to the path named by a string resource, and pass the reply to parse, which picks the Gson
 * envelope type. A retcode of 200 counts as success; any other counts as a refusal carrying the
 * server's message. The async path reports through a SubRequestCallback after first checking the
 * returned RequestResult for cancellation, while the sync path records the outcome in that
 * RequestResult instead.
 */
package com.elvania.crm.retrofit.http;

import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.EncodedPath;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Sends the app's requests to the CRM server: POST to the base URL plus the path held by the
 * action string resource, params as form fields, the login code as a header. The reply is the
 * Result envelope. The type a caller gives says what success gets: for the raw Result class the
 * whole envelope, for Result&lt;X&gt; or any other type X the envelope's data as X.
 */
public class HttpRequestProxy {

    /**
     * Header carrying the stored login code; the interceptor adds it to each request.
     */
    public static final String HEADER_LOGIN_CODE = "X-Login-Code";

    private static HttpRequestProxy instance;

    private final Gson gson = new Gson();
    /**
     * Retrofit proxy built once in the constructor and shared by all calls.
     */
    private final CrmApi api;

    /**
     * The same form POST in two forms: with a Callback it runs in the background and reports on
     * the main thread; without one it blocks and returns the Response or throws RetrofitError.
     */
    interface CrmApi {
        /**
         * EncodedPath inserts the resource's path unescaped, so any slashes in it are kept.
         */
        @FormUrlEncoded
        @POST("/{path}")
        void post(@EncodedPath("path") String path, @FieldMap Map<String, String> params, Callback<Response> callback);

        @FormUrlEncoded
        @POST("/{path}")
        Response post(@EncodedPath("path") String path, @FieldMap Map<String, String> params);
    }

    private HttpRequestProxy() {
        api = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        // Read on each request, so a changed base URL takes effect without
                        // rebuilding the adapter.
                        return Config.getBaseUrl();
                    }

                    @Override
                    public String getName() {
                        return "crm";
                    }
                })
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read on each request, so the current login's code is sent; with no login
                        // or no code the header is left out.
                        Login login = MainApplication.getInstance().getPreferces().getLogin();
                        if (login != null && login.getCode() != null) {
                            request.addHeader(HEADER_LOGIN_CODE, login.getCode());
                        }
                    }
                })
                .build()
                .create(CrmApi.class);
    }

    /**
     * Synchronized so that two threads cannot each build an instance.
     */
    public static synchronized HttpRequestProxy getInstance() {
        if (instance == null) {
            instance = new HttpRequestProxy();
        }
        return instance;
    }

    /** As below, with no loading dialog. */
    public <T> RequestResult<T> request(Type type, int actionResId, Map<String, String> params,
                                        SubRequestCallback<T> callback) {
        return request(type, actionResId, params, callback, false);
    }

    /**
     * Sends the request in the background and reports on the main thread, unless cancelled
     * first. showDialog shows the shared loading dialog on the top screen until the reply.
     */
    public <T> RequestResult<T> request(final Type type, int actionResId, Map<String, ?> params,
                                        final SubRequestCallback<T> callback, final boolean showDialog) {
        // Returned at once. Calling cancle() on it drops the callback, but the dialog still
        // closes.
        final RequestResult<T> requestResult = new RequestResult<T>();
        if (showDialog) {
            Utils.showDialog(MainApplication.getInstance().getTopActivity());
        }
        api.post(path(actionResId), fields(params), new Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                if (showDialog) {
                    Utils.dismissDialog();
                }
                // Checked after the dialog is dismissed, so a cancelled request still closes it.
                if (requestResult.isCancelled()) {
                    return;
                }
                Result<Object> result;
                try {
                    // A body that is empty or cannot be read or parsed is reported as a server
                    // failure instead of being thrown.
                    result = parse(response, type);
                } catch (RuntimeException e) {
                    callback.serverFailure(RetrofitError.unexpectedError(response.getUrl(), e));
                    return;
                }
                // Only retcode 200 is success; for example, a retcode of 500 goes to responseError
                // with the server's msg.
                if (result.getRetcode() == 200) {
                    callback.success(this.<T>payload(result));
                } else {
                    callback.responseError(result.getRetcode(), result.getMsg());
                }
            }

            @SuppressWarnings("unchecked")
            private <P> P payload(Result<Object> result) {
                // For example, with TrailInfo.class parse reads Result<TrailInfo> and this returns
                // its data; with Result.class it returns the whole envelope; with
                // Result<PageList<X>> it returns the PageList.
                return (P) (type == Result.class ? result : result.getData());
            }

            @Override
            public void failure(RetrofitError error) {
                if (showDialog) {
                    Utils.dismissDialog();
                }
                if (!requestResult.isCancelled()) {
                    callback.serverFailure(error);
                }
            }
        });
        return requestResult;
    }

    /** As above, the first flag (if any) saying whether to show the loading dialog. */
    public <T> RequestResult<T> request(Type type, int actionResId, Map<String, String> params,
                                        SubRequestCallback<T> callback, Boolean[] showDialog) {
        // An empty array means no dialog, and only the first flag is read.
        return request(type, actionResId, params, callback, showDialog.length > 0 && showDialog[0]);
    }

    /**
     * Sends the request on the calling thread (not the main one) and returns its outcome.
     */
    @SuppressWarnings("unchecked")
    public <T> RequestResult<T> requestSync(Type type, int actionResId, Map<String, String> params, boolean showDialog) {
        RequestResult<T> requestResult = new RequestResult<T>();
        try {
            // Runs on the calling thread. RetrofitError from the post and IllegalStateException
            // from parse are both RuntimeExceptions, and both end in CODE_FAILURE below.
            Result<Object> result = parse(api.post(path(actionResId), fields(params)), type);
            if (result.getRetcode() == 200) {
                // Success is stored as CODE_SUCCESS rather than 200, with the data chosen by type
                // as in the async payload.
                requestResult.finish(RequestResult.CODE_SUCCESS, result.getMsg(),
                        (T) (type == Result.class ? result : result.getData()));
            } else {
                // A refusal keeps the server's retcode as the code and carries no result.
                requestResult.finish(result.getRetcode(), result.getMsg(), null);
            }
        } catch (RuntimeException e) {
            requestResult.finish(RequestResult.CODE_FAILURE, e.getMessage(), null);
        }
        return requestResult;
    }

    private String path(int actionResId) {
        // The action resource's text is the request path.
        return MainApplication.getInstance().getString(actionResId);
    }

    /** The params as form fields, each value as its text. */
    private static Map<String, String> fields(Map<String, ?> params) {
        Map<String, String> fields = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // Non-string values become their text, so Integer 1 becomes "1". A null value
                // stays null, and a null map gives no fields.
                fields.put(param.getKey(), param.getValue() == null ? null : String.valueOf(param.getValue()));
            }
        }
        return fields;
    }

    private Result<Object> parse(Response response, Type type) {
        Type envelope = type;
        // Wraps a bare type X as Result<X>; the raw Result class and an already parameterized
        // Result are used as given.
        if (type != Result.class && !(type instanceof ParameterizedType
                && ((ParameterizedType) type).getRawType() == Result.class)) {
            envelope = TypeToken.getParameterized(Result.class, type).getType();
        }
        try {
            Reader reader = new InputStreamReader(response.getBody().in(), "UTF-8");
            try {
                Result<Object> result = gson.fromJson(reader, envelope);
                // Gson gives null for an empty body, and turning that into an exception sends it
                // down the failure path.
                if (result == null) {
                    throw new IllegalStateException("empty reply");
                }
                return result;
            } finally {
                // Closing the reader also closes the response's stream.
                reader.close();
            }
        } catch (java.io.IOException e) {
            // The IOException becomes unchecked, so both callers handle every parse failure as a
            // RuntimeException.
            throw new IllegalStateException(e);
        }
    }
}
