package com.qh360.sdk.utils;

public interface QihooUserInfoListener
{
    public void onGotUserInfo(QihooUserInfo userInfo);
}
