/*
 * Wraps xUtils requests that carry a server session in an explicit JSESSIONID cookie header: a GET
 * with query parameters, a POST with body parameters, and a multipart image upload with a size
 * limit. Replies reach the caller through the given callback. parseResponseToJsonResult turns a
 * reply made of status, detail, msg and errorCode into a JsonResult.
 */
package com.priritor.mobile.utils;

import android.text.TextUtils;

import com.priritor.mobile.bean.JsonResult;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求工具类
 */
public class HttpClientUtil {

    public static void doGetWithSessionId(String url, String jsessionId, Map<String, String> paramsMap, Callback.CommonCallback<?> callback){
        RequestParams requestParams = new RequestParams(url);
        // The session header is added only when an id is given; otherwise the request keeps the
        // library's default cookie setting.
        if (jsessionId != null){
            requestParams.setUseCookie(false);
            requestParams.addHeader("Cookie", "JSESSIONID="+jsessionId);
        }
        if (paramsMap != null){
            // Each map entry becomes one query parameter, so a map holding a=1 adds a=1 to the
            // URL.
            for (String key : paramsMap.keySet()){
                requestParams.addQueryStringParameter(key,paramsMap.get(key));
            }
        }
        x.http().get(requestParams, callback);
    }

    public static void doPostWithSessionId(String url, String jsessionId, Map<String, String> paramsMap, Callback.CommonCallback<String> callback){
        RequestParams requestParams = new RequestParams(url);
        // Unlike the GET form, the cookie header is always set here, and the parameters go into
        // the request body.
        requestParams.setUseCookie(false);
        requestParams.addHeader("Cookie", "JSESSIONID="+jsessionId);
        if (paramsMap != null){
            for (String key : paramsMap.keySet()){
                requestParams.addBodyParameter(key, paramsMap.get(key));
            }
        }
        x.http().post(requestParams,callback);
    }

    /**
     * Sends a picture for recognition (CameraActivity) as a multipart POST with the session
     * cookie: file, scanType, idOwnOrg, from and exArgs. Returns 1 without sending when the file
     * is larger than 1 MB, otherwise 0.
     */
    public static int doPost(String url, String jsessionId, String imagePath, String scanType, String idOwnOrg,
                             String from, String exArgs, Callback.CommonCallback<String> callback){
        File file = new File(imagePath);
        // The limit is 1024 * 1024 = 1048576 bytes, so a file of exactly that size is still sent.
        if (file.length() > 1024 * 1024) {
            return 1;
        }
        RequestParams requestParams = new RequestParams(url);
        requestParams.setUseCookie(false);
        requestParams.addHeader("Cookie", "JSESSIONID="+jsessionId);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("file", file);
        requestParams.addBodyParameter("scanType", scanType);
        requestParams.addBodyParameter("idOwnOrg", idOwnOrg);
        requestParams.addBodyParameter("from", from);
        requestParams.addBodyParameter("exArgs", exArgs);
        x.http().post(requestParams, callback);
        return 0;
    }

    public static JsonResult parseResponseToJsonResult(String data) {
        try {
            JsonResult jsonResult = new JsonResult();
            JSONObject jsonObject = new JSONObject(data);
            // getString makes status required: a reply without it, or text that is not JSON,
            // yields null rather than a JsonResult.
            jsonResult.setStatus(jsonObject.getString("status"));
            // With status ok, detail is required and kept as the raw JSON value. Any other status
            // fills msg and errorCode, which default to empty strings when absent, so
            // {"status":"fail","msg":"x"} gives msg x and an empty errorCode.
            if(TextUtils.equals(jsonObject.getString("status"),"ok"))
                jsonResult.setDetail(jsonObject.get("detail"));
            else{
                jsonResult.setMsg(jsonObject.optString("msg"));
                jsonResult.setErrorCode(jsonObject.optString("errorCode"));
            }
            return jsonResult;
        } catch (JSONException e) {
            return null;
        }
    }
}
