/*
 * Callback for an HTTP request: onResponse receives the response string, onCancelled reports
 * cancellation.
 */
package com.qh360.sdk.common;

public interface SdkHttpListener
{
    public void onResponse(String response);
    public void onCancelled();
}
