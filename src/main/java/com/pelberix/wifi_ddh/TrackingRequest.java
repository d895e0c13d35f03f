/*
 * Sends one HTTP request through xUtils and reports the result to a success or an error listener.
 * sendRecordRequest adds the optional headers, picks GET or POST from the body, and wraps both
 * listeners in one xUtils callback. A cancelled request and the finish event reach neither
 * listener.
 */
package com.pelberix.wifi_ddh;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * HTTP requests of the launcher; the answer comes back on the main thread.
 */
public class TrackingRequest {

    public interface SuccessResponseListener {
        void onResponse(String response);
    }

    public interface ErrorResponseListener {
        void onErrorResponse(String errorMessage);
    }

    /** GET url (POST with body when body is not empty), with the given headers (may be null). */
    public static void sendRecordRequest(Context context, String url, String body, Map<String, String> headers,
                                         final SuccessResponseListener successListener,
                                         final ErrorResponseListener errorListener) {
        RequestParams params = new RequestParams(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                params.addHeader(header.getKey(), header.getValue());
            }
        }
        // An empty body counts as none: a body of "" or null gives a GET, and a body of "{}" gives
        // a POST carrying that text.
        boolean post = body != null && !body.isEmpty();
        if (post) params.setBodyContent(body);
        x.http().request(post ? HttpMethod.POST : HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Both listeners are called without a null check, so callers must pass both.
                successListener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null message into the text "null", so the listener never
                // receives null.
                errorListener.onErrorResponse(String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
