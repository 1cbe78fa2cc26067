/*
 * Serves the friends-list action. fetch either loads a response stored per start/count pair
 * (offline mode) or runs an AsyncTask that signs a request to the relation service, decodes it
 * with a per-request DES key and reshapes the body. That task then fills profiles, writes contacts
 * and caches, and hands the final string to the callback on the main thread. State shared across
 * calls includes the "last_fetch_platform_friend_param" preference, the per-uid FriendsCache with
 * its lasttime, and OfflineCache entries keyed by start and count. A cached list lets the client
 * send its lasttime, so the server can answer refresh=0 and the cached string is reused.
 */
package com.qihoo.gamecenter.sdk.social.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ApiRequestUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LocalStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.util.TokenStore;
import com.qihoo.gamecenter.sdk.social.plugin.cache.FriendsCache;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCache;
import com.qihoo.gamecenter.sdk.social.plugin.contact.ContactsHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsListTask implements ActionDispatcher.ActionHandler
{
  /**
   * Regenerated in doFetch before the URL is signed, and read again by HttpUtils.request and
   * parseResponse for the same request.
   */
  private String desKey;
  private Context context;

  public GetFriendsListTask(Context context)
  {
    this.context = context;
  }

  /**
   * Collects two id values, the phone and the weibouid from each entry in the "data" array,
   * skipping empty ones. It then passes all three lists with appId to ContactsHelper. weibouid is
   * removed only from the parsed JSON objects; the res string is untouched. res must hold a "data"
   * array.
   */
  public static void saveFriendsToContacts(Context context, String res, String appId) throws JSONException {
    SocialLog.log("Plugin.GetFriendsListTask", "clearContactDB Entry!");
    JSONObject obj = new JSONObject(res);
    JSONArray dataArray = obj.optJSONArray("data");
    List ids = new ArrayList();
    List phones = new ArrayList();
    List weiboUids = new ArrayList();
    for (int i = 0; i < dataArray.length(); i++) {
      JSONObject json = dataArray.getJSONObject(i);
      String firstId = json.optString("", "");
      if (!TextUtils.isEmpty(firstId)) {
        ids.add(firstId);
      }
      String secondId = json.optString("", "");
      if (!TextUtils.isEmpty(secondId)) {
        ids.add(secondId);
      }
      String phone = json.optString("phone", "");
      if (!TextUtils.isEmpty(phone)) {
        phones.add(phone);
      }
      if (json.has("weibouid")) {
        String weibouid = json.optString("weibouid", "");
        if (!TextUtils.isEmpty(weibouid)) {
          weiboUids.add(weibouid);
        }
        json.remove("weibouid");
      }
    }
    ContactsHelper.getInstance(context).saveContacts(ids, phones, weiboUids, appId);
  }

  /**
   * Records whether the latest fetch asked for platform friends; doFetch compares the previous
   * value with the current request to decide whether the inner cache still applies.
   */
  private void setFetchPlatformFlag(Context context, boolean flag) {
    SocialPrefs.putBoolean(context, "last_fetch_platform_friend_param", flag);
  }

  private boolean isFetchPlatformFlag(Context context) {
    return SocialPrefs.getBoolean(context, "last_fetch_platform_friend_param");
  }

  @Override
  public void fetch(final Context context, final Intent intent, final IDispatcherCallback callback)
  {
    SocialLog.log("Plugin.GetFriendsListTask", "begin GetFriendsListTask... ");
    // Offline mode never touches the network and answers only from OfflineCache.
    if (TokenStore.isOfflineMode()) {
      GetFriendsListTask.OfflineFriendsList.fetchOffline(context, intent, callback);
    } else {
      AsyncTask task = new AsyncTask()
      {
        // Set by parseFriendsResult and true only when the server says no refresh is needed. In
        // that case doFetch skips profile filling, the contacts write and the FriendsCache update.
        private boolean useCache = false;

        // On errno 0 with refresh 1, the new lasttime is stored for the current uid and the data
        // object is replaced by its friendlist array. For example,
        // {"errno":0,"data":{"refresh":1,"lasttime":"123","friendlist":[...]}} becomes
        // {"errno":0,"data":[...]}. With refresh not 1, combineRes is returned unchanged, which is
        // null when no cached string was loaded. A nonzero errno or any exception returns the
        // server body as a string.
        private String parseFriendsResult(String combineRes, JSONObject result)
        {
          try {
            int errno = result.optInt("errno", -1);
            if (errno == 0) {
              JSONObject data = result.getJSONObject("data");
              int refresh = data.optInt("refresh", 0);
              if (1 == refresh) {
                SocialLog.log("Plugin.GetFriendsListTask", "need refresh friend list");
                String lasttime = data.optString("lasttime", "0");
                FriendsCache.setLastTime(GetFriendsListTask.this.context, TokenStore.getUid(), lasttime);
                JSONArray arrayData = data.getJSONArray("friendlist");
                result.remove("data");
                result.put("data", arrayData);
                combineRes = result.toString();
                this.useCache = false;
              } else {
                SocialLog.log("Plugin.GetFriendsListTask", "need not refresh friend list");
                this.useCache = true;
              }
            } else { this.useCache = false;
              combineRes = result.toString(); } 
          } catch (Exception e) {
            SocialLog.logError("Plugin.GetFriendsListTask", "", e);
            this.useCache = false;
            combineRes = result.toString();
          }return combineRes;
        }

        private void saveCache(Context context, Intent intent, String result)
        {
          // Only successful results (errno 0) are stored, replacing any earlier entry under the
          // same start/count key that fetchOffline reads later.
          if (TokenStore.isCacheEnabled()) {
            String cacheKey = GetFriendsListTask.OfflineFriendsList.buildCacheKey(intent);
            if (!TextUtils.isEmpty(result)) {
              try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.optInt("errno", -1) == 0) {
                  OfflineCache.clearCache(context, cacheKey);
                  OfflineCache.saveCache(context, cacheKey, result);
                }
              } catch (JSONException e) {
                SocialLog.logError("Plugin.GetFriendsListTask", "GetRankListTask setCache error is " + e.getLocalizedMessage());
                SocialLog.logError("Plugin.GetFriendsListTask", "", e);
              }
            }
          }
        }

        protected String doFetch(Void[] params)
        {
          String start = intent.getStringExtra("start");
          String count = intent.getStringExtra("count");
          String combineRes = null;
          String lasttime = "";
          // The stored flag is read before it is overwritten, so lastParam reflects the previous
          // call and the next call compares against this one.
          boolean fetchPlatform = intent.getBooleanExtra("fetch_platform_friends", false);
          boolean lastParam = GetFriendsListTask.this.isFetchPlatformFlag(GetFriendsListTask.this.context);
          GetFriendsListTask.this.setFetchPlatformFlag(GetFriendsListTask.this.context, fetchPlatform);
          // The inner cache is consulted only when start or count is missing and the platform
          // choice matches the last call. lasttime is sent only when a cached string exists;
          // otherwise it stays "".
          if (((TextUtils.isEmpty(start)) || (TextUtils.isEmpty(count))) && (lastParam == fetchPlatform)) {
            combineRes = FriendsCache.getCache(GetFriendsListTask.this.context, TokenStore.getUid());
            if (!TextUtils.isEmpty(combineRes)) {
              lasttime = FriendsCache.getLastTime(GetFriendsListTask.this.context, TokenStore.getUid());
              SocialLog.log("Plugin.GetFriendsListTask", "have inner cache lasttime: " + lasttime);
            }
          }

          String url = "https://relation.service.example/11";
          // Platform friends and in-app friends are served by different paths under the same base
          // URL.
          if (fetchPlatform)
            url = url + "/friend/get?";
          else {
            url = url + "/friend/getapp?";
          }

          List methodParams = new ArrayList();
          String appId = AppInfoUtils.getAppId(GetFriendsListTask.this.context);
          String nonceStr = SocialUtils.generateNonce();
          String accessToken = TokenStore.getAccessToken();
          methodParams.add(new ApiRequestUtils.RequestParam("appid", appId));
          methodParams.add(new ApiRequestUtils.RequestParam("nonce", nonceStr));
          methodParams.add(new ApiRequestUtils.RequestParam("start", start));
          methodParams.add(new ApiRequestUtils.RequestParam("count", count));
          methodParams.add(new ApiRequestUtils.RequestParam("lasttime", lasttime));
          List comParams = new ArrayList();
          comParams.add(new ApiRequestUtils.RequestParam("access_token", accessToken));
          String sdkVer = ApiRequestUtils.getSdkVersion();
          comParams.add(new ApiRequestUtils.RequestParam("sdkver", sdkVer));

          // A fresh key for each request; it must be in place before signing, because the response
          // is decoded with the same key.
          GetFriendsListTask.this.desKey = SocialUtils.generateDesKey();
          String finalUrl = SocialUtils.buildSignedUrl(url, methodParams, comParams, comParams, GetFriendsListTask.this.desKey);
          String result = HttpUtils.request(GetFriendsListTask.this.context, finalUrl, GetFriendsListTask.this.desKey);

          SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "appid=" + appId });
          SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "nonce=" + nonceStr });
          SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "start=" + start });
          SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "count=" + count });
          SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "lasttime=" + lasttime });
          SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "sdkver = ", sdkVer });
          SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "url=" + finalUrl });
          SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "result=" + result });

          // When parsing yields no response or no body, result keeps the raw HTTP string and all
          // reshaping and caching below is skipped.
          ResponseData rspData = SocialUtils.parseResponse("Plugin.GetFriendsListTask", GetFriendsListTask.this.context, result, GetFriendsListTask.this.desKey, finalUrl);
          if ((rspData != null) && (rspData.body != null)) {
            result = parseFriendsResult(combineRes, rspData.body);
            SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "GetFriendsListTask result conver format res: " + result });
            if (!this.useCache) {
              boolean canSaveCache = false;
              // The friends list is written to FriendsCache only when this stored position equals
              // -1.
              int queryPosition = SocialPrefs.getInt(GetFriendsListTask.this.context, "plugin_contact_quert_position");
              if (-1 == queryPosition) {
                canSaveCache = true;
              }
              SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "canSaveCache = " + canSaveCache });
              try
              {
                // If profile filling or stripping throws a JSONException, result keeps the
                // reshaped but unenriched text.
                JSONObject j = new JSONObject(result);
                SocialUtils.fillProfiles(GetFriendsListTask.this.context, j, "data", 3L);
                SocialUtils.stripField(j, "data");
                result = j.toString();
                SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "GetFriendsListTask nick and avatar is " + result });
              } catch (JSONException e) {
                SocialLog.logError("Plugin.GetFriendsListTask", "", e);
              }
              try {
                // Failures while writing contacts are ignored so that they cannot stop caching or
                // delivery.
                GetFriendsListTask.saveFriendsToContacts(GetFriendsListTask.this.context, result, appId);
              }
              catch (Exception ignored) {
              }
              if (canSaveCache) {
                SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "save cache: " + result });
                FriendsCache.putCache(GetFriendsListTask.this.context, TokenStore.getUid(), result);
              }
            }
            // Runs for both fresh and reused results, so a reused cached list also refreshes the
            // offline entry when errno is 0.
            saveCache(GetFriendsListTask.this.context, intent, result);
          }
          return result;
        }

        protected void deliverResult(String result) {
          // With no callback nothing is delivered. An empty or null result, such as a reused cache
          // that was never loaded, is replaced by a 400 error JSON.
          if (callback != null)
            if (TextUtils.isEmpty(result)) {
              SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "GetFriendsListTask result is null" });
              String msg = SocialUtils.buildErrorJson(400, "http request exception");

              callback.onFinished(msg);
            } else {
              SocialLog.log("Plugin.GetFriendsListTask", new Object[] { "GetFriendsListTask result is " + result });
              callback.onFinished(result);
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
          return doFetch((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
          deliverResult((String) result);
        }
      };
      // Runs doFetch off the main thread; onPostExecute then calls deliverResult on the main
      // thread.
      task.execute(new Void[0]);
    }
  }

  private static class OfflineFriendsList
  {
    public static String buildCacheKey(Intent intent)
    {
      // A missing extra appears as "null" in the key; start "0" and count "20" give
      // "GetFriendsListTaskCache_0_20".
      return "GetFriendsListTaskCache_" + intent.getStringExtra("start") + "_" + intent.getStringExtra("count");
    }

    public static void fetchOffline(final Context context, final Intent intent, final IDispatcherCallback callback)
    {
      SocialLog.log("GetFriendsListTaskOfflineMode", new Object[] { "run Entry!" });
      AsyncTask task = new AsyncTask()
      {
        protected String doFetch(Void[] params)
        {
          // A "no data found" error with code 0 is returned when there is no local profile or no
          // entry for this start/count key.
          String result = null;
          String localProfile = LocalStore.readCache(context);
          if (TextUtils.isEmpty(localProfile)) {
            result = SocialUtils.buildErrorJson(0, "no data found");
          } else {
            String cacheKey = GetFriendsListTask.OfflineFriendsList.buildCacheKey(intent);
            result = OfflineCache.loadCache(context, cacheKey);
            if (TextUtils.isEmpty(result)) {
              result = SocialUtils.buildErrorJson(0, "no data found");
            }
          }
          return result;
        }

        // Same delivery rules as the online path, so callers handle one result format for both
        // modes.
        protected void deliverResult(String result) {
          if (callback != null)
            if (TextUtils.isEmpty(result)) {
              SocialLog.log("GetFriendsListTaskOfflineMode", new Object[] { "GetFriendsListTask result is null" });
              String msg = SocialUtils.buildErrorJson(400, "http request exception");

              callback.onFinished(msg);
            } else {
              SocialLog.log("GetFriendsListTaskOfflineMode", new Object[] { "GetFriendsListTask result is " + result });
              callback.onFinished(result);
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
          return doFetch((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
          deliverResult((String) result);
        }
      };
      task.execute(new Void[0]);
    }
  }
}
