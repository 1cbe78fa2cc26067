package com.qh360.sdk.utils;

import android.os.AsyncTask;

import com.qh360.sdk.common.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程发出 GET 请求，结果通过 SdkHttpListener 回到主线程；失败时结果为 null
 */
public class SdkHttpTask extends AsyncTask<String, Void, String>
{
    private SdkHttpListener mListener;

    public void doGet(SdkHttpListener listener, String url)
    {
        mListener = listener;
        execute(url);
    }

    @Override
    protected String doInBackground(String... params)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response)
    {
        mListener.onResponse(response);
    }

    @Override
    protected void onCancelled()
    {
        mListener.onCancelled();
    }
}
