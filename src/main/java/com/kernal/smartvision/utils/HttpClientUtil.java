/*
 * Builds a GET request from a URL, an optional session id and optional query parameters, then
 * hands it to xUtils together with the caller's callback, which receives the outcome.
 */
package com.kernal.smartvision.utils;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpClientUtil {

    /**
     * do Get map
     *
     * @param url
     * @param sessionId
     * @param queryParas
     * @param callback
     */
    public static void doGetWithSessionId(final String url, final String sessionId, final Map<String, String> queryParas, final Callback.CommonCallback<?> callback) {
        RequestParams params = new RequestParams(url);
        // With a session id, the library's cookie handling is switched off and a JSESSIONID cookie
        // header is set by hand.
        if (sessionId != null) {
            params.setUseCookie(false);
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        // A null map simply adds no query parameters.
        if (queryParas != null) {
            for (String key : queryParas.keySet()) {
                params.addQueryStringParameter(key, queryParas.get(key));
            }
        }
        x.http().get(params, callback);
    }
}
