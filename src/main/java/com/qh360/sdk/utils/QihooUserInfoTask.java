package com.qh360.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.qh360.sdk.common.SdkHttpListener;

import org.json.JSONObject;

/**
 * 用 access token 向应用服务器取 360 用户信息。
 * 服务器地址是 AndroidManifest 中的 meta-data APP_SERVER_USER_INFO；
 * 应答 {"status":"ok","data":{"id":..,"name":..}}，其它应答或失败时交给 listener 的是 null
 */
public class QihooUserInfoTask
{
    private static final String SERVER_KEY = "APP_SERVER_USER_INFO";

    public static QihooUserInfoTask newInstance()
    {
        return new QihooUserInfoTask();
    }

    public void doRequest(Context context, String accessToken, String appKey, final QihooUserInfoListener listener)
    {
        String url;
        try
        {
            String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(SERVER_KEY);
            url = Uri.parse(server).buildUpon().appendQueryParameter("app_key", appKey)
                    .appendQueryParameter("token", accessToken).build().toString();
        }
        catch (Exception e)
        {
            listener.onGotUserInfo(null);
            return;
        }
        new SdkHttpTask().doGet(new SdkHttpListener()
        {
            @Override
            public void onResponse(String response)
            {
                listener.onGotUserInfo(parse(response));
            }

            @Override
            public void onCancelled()
            {
                listener.onGotUserInfo(null);
            }
        }, url);
    }

    private static QihooUserInfo parse(String response)
    {
        try
        {
            JSONObject json = new JSONObject(response);
            if (!"ok".equals(json.optString("status")))
            {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            return new QihooUserInfo(data.getString("id"), data.getString("name"));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
