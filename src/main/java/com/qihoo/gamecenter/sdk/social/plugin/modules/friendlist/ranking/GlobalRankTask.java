/*
 * Loads one page of the global ranking on a worker thread and applies it to the shared
 * TopFriendListPage. doInBackground runs loadGlobalFriends, which passes a RankRequestCallback to
 * RequestExecutor; that callback calls back into fetchGlobalRankPage to build the signed request
 * and parse the reply. Errors found on the worker thread are kept in fields, and onPostExecute
 * reads them in applyGlobalResult to choose which views to show. The page's globalLoading flag is
 * set when the fetch starts and cleared in each branch of applyGlobalResult.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ranking;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ApiRequestUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ApiRequestUtils.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.util.ApiResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.TokenStore;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankListParser;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankListResult;
import com.qihoo.gamecenter.sdk.social.plugin.task.GetFriendsListTask;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppIdUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LogUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.RequestExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The result is one parsed page; null means no usable response or no parsable page came back.
 */
class GlobalRankTask extends AsyncTask<Void, Void, RankListResult> {
   /**
    * Request key shared by buildUrl, HttpUtils.get and parseResponse, so building and reading one
    * request use the same value.
    */
   private String sign = "";
   /**
    * Stays 0 unless the response's errno is non-zero; a missing errno reads as -1 and so also
    * counts as an error.
    */
   private int errorCode = 0;
   private String errorMessage;
   /**
    * Set when reading the JSON body throws; with a null page it sends applyGlobalResult to the
    * empty view instead of the toast.
    */
   private boolean parseFailed = false;
   final TopFriendListPage outer;
   /**
    * When true, both a null page and a good page report completion through onGlobalLoadComplete
    * instead of only hiding the loading tip.
    */
   final boolean refresh;

   GlobalRankTask(TopFriendListPage outer, boolean refresh) {
      super();
      this.outer = outer;
      this.refresh = refresh;
   }

   // Lets the request callback run the private fetch.
   static ApiResult fetchPage(GlobalRankTask task) {
      return task.fetchGlobalRankPage();
   }

   /**
    * Sends one GET for the page that starts at globalStart. Query params carry appid, start, count
    * and a nonce; auth params carry the access token, the SDK version and, if present, topnid.
    */
   private ApiResult fetchGlobalRankPage() {
      // Set on the worker thread; every branch of applyGlobalResult clears it.
      this.outer.globalLoading = true;
      String appId = AppIdUtils.getAppId(this.outer.context, this.outer.intent);
      List queryParams = new ArrayList();
      RequestParam appIdParam = new RequestParam("appid", appId);
      queryParams.add(appIdParam);
      RequestParam startParam = new RequestParam("start", String.valueOf(this.outer.globalStart));
      queryParams.add(startParam);
      // Page size is fixed at 20, the same number applyGlobalResult uses to spot the last page.
      RequestParam countParam = new RequestParam("count", String.valueOf(20));
      queryParams.add(countParam);
      String nonce = SocialUtils.createNonce();
      RequestParam nonceParam = new RequestParam("nonce", nonce);
      queryParams.add(nonceParam);
      List authParams = new ArrayList();
      String token = TokenStore.getAccessToken();
      RequestParam tokenParam = new RequestParam("access_token", token);
      authParams.add(tokenParam);
      String sdkVersion = ApiRequestUtils.getSdkVersion();
      RequestParam sdkVersionParam = new RequestParam("sdkver", sdkVersion);
      authParams.add(sdkVersionParam);
      // topnid is optional; a missing or empty extra leaves it out of the request.
      String topNid = this.outer.intent.getStringExtra("topnid");
      if(!TextUtils.isEmpty(topNid)) {
         RequestParam topNidParam = new RequestParam("topnid", topNid);
         authParams.add(topNidParam);
      }

      // A fresh key on each call, kept in the field so the HTTP call and parseResponse below use
      // the same one.
      this.sign = SocialUtils.createRequestKey();
      String requestUrl = SocialUtils.buildUrl("https://api.ranking.example/10/rank/getall?", queryParams, authParams, authParams, this.sign);
      LogUtils.debug("TopFriendListActivity", new Object[]{"loadGlobalData start = " + this.outer.globalStart});
      LogUtils.debug("TopFriendListActivity", new Object[]{"loadGlobalData count = 20"});
      LogUtils.debug("TopFriendListActivity", new Object[]{"appid = " + appId});
      LogUtils.debug("TopFriendListActivity", new Object[]{"loadGlobalData url = " + requestUrl});
      String response = HttpUtils.get(this.outer.context, requestUrl, this.sign);
      // The ApiResult may be null or have no content; loadGlobalFriends then returns null.
      return SocialUtils.parseResponse("TopFriendListActivity", this.outer.context, response, this.sign, requestUrl);
   }

   /**
    * Gets the ApiResult through RequestExecutor and saves the friends to contacts. On errno 0 it
    * reads the caller's own score and rank from data.self and gives data.all to convertNicknames;
    * a non-zero errno is stored for applyGlobalResult. RankListParser then builds the page from
    * result.getText(), and score and rank are attached to it.
    */
   protected RankListResult loadGlobalFriends(Void... params) {
      String score = "";
      String rank = "";
      RankRequestCallback callback = new RankRequestCallback(this);
      ApiResult result = RequestExecutor.execute(this.outer.context, callback);
      RankListResult rankList;
      if(result != null && result.content != null) {
         String appId = AppIdUtils.getAppId(this.outer.context, this.outer.intent);
         if(result != null && !TextUtils.isEmpty(result.rawContent)) {
            try {
               // Saving contacts is best effort: any exception is swallowed so the ranking still
               // loads.
               GetFriendsListTask.saveFriendsToContacts(this.outer.context, TopFriendListPage.access$5800(this.outer, result.rawContent), appId);
            } catch (Exception ignored) {
            }

            try {
               JSONObject json = result.json;
               int errno = json.optInt("errno", -1);
               if(errno == 0) {
                  JSONObject data = json.optJSONObject("data");
                  JSONArray all = data.optJSONArray("all");
                  JSONObject self = data.optJSONObject("self");
                  score = self.optString("score");
                  rank = self.optString("rank");
                  SocialUtils.convertNicknames(this.outer.context, all, 2L);
                  data.remove("data");
                  data.put("data", all);
               } else {
                  this.errorCode = errno;
                  this.errorMessage = json.optString("errmsg", "");
               }
            } catch (Exception e) {
               LogUtils.error("TopFriendListActivity", "", e);
               this.parseFailed = true;
            }

            LogUtils.debug("TopFriendListActivity", "after nick convert: ", result.json);
         }

         // Parsing runs even after a non-zero errno; applyGlobalResult checks errorCode before it
         // looks at rankList.
         rankList = RankListParser.parse(this.outer.context.getApplicationContext(), result.getText());
         if(rankList != null) {
            rankList.score = score;
            rankList.rank = rank;
         }
      } else {
         rankList = null;
      }

      return rankList;
   }

   /**
    * Runs on the UI thread and checks, in order, errno 4001, any other non-zero errno, a null page
    * and a good page. Visibility 0 shows a view and 8 removes it from layout.
    */
   protected void applyGlobalResult(RankListResult rankList) {
      // 4001 has its own layout: the message view inside errorLayout gets its text, errorLayout is
      // shown and the list is hidden.
      if(4001 == this.errorCode) {
         TextView messageView = (TextView)this.outer.errorLayout.findViewById(10000020);
         if(messageView != null) {
            messageView.setText("\u60a8\u7684\u767b\u5f55\u5df2\u7ecf\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u6e38\u620f\u3002");
         }

         if(this.outer.globalTipLayout != null) {
            this.outer.globalTipLayout.hideLoading();
         }

         this.outer.errorLayout.setVisibility(0);
         this.outer.globalListLayout.setVisibility(8);
         this.outer.globalLoading = false;
      } else if(this.errorCode != 0) {
         if(this.outer.globalTipLayout != null) {
            this.outer.globalTipLayout.hideLoading();
         }

         this.outer.globalListLayout.setVisibility(8);
         this.outer.globalTipLayout.showError("\u6570\u636e\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01\nError\uff1a" + this.errorCode
                 + "  msg: " + this.errorMessage);
         this.outer.globalLoading = false;
      } else if(rankList == null) {
         // With no page, a refresh reports failure through onGlobalLoadComplete(true, false). A
         // plain load shows a toast when the network is up and the body was readable, and the
         // empty view otherwise.
         if(this.refresh) {
            this.outer.onGlobalLoadComplete(true, false);
         } else if(SocialUtils.isNetworkAvailable(this.outer.context) && !this.parseFailed) {
            if(this.outer.globalTipLayout != null) {
               this.outer.globalTipLayout.hideLoading();
            }

            this.outer.globalListLayout.setVisibility(8);
            ToastUtils.show(this.outer.context,
                    "\u5168\u7403\u6392\u884c\u699c\u5df2\u6e05\u96f6\uff0c\u8bf7\u7a0d\u5019\u67e5\u770b\u67e5\u770b\u66f4\u65b0\u699c\u5355\uff5e",
                    1, 80);
         } else {
            LogUtils.debug("TopFriendListActivity", new Object[]{"net work inavailable return"});
            if(this.outer.globalTipLayout != null) {
               this.outer.globalTipLayout.hideLoading();
            }

            this.outer.globalTipLayout.showEmpty();
            this.outer.globalListLayout.setVisibility(8);
         }

         this.outer.globalLoading = false;
      } else {
         // A short page means there is nothing more to load.
         if(rankList.count < 20) {
            this.outer.globalLoadedAll = true;
            this.outer.globalLoadedCount = this.outer.globalLoadedCount + rankList.count;
         }

         // Own score and rank are taken only from the first good page, while selfRank is still
         // empty.
         if(this.outer.selfRank.equals("")) {
            this.outer.selfScore = rankList.score;
            this.outer.selfRank = rankList.rank;

            try {
               // The server's rank is shifted up by one, so "0" becomes "1"; a value that is not a
               // number keeps the raw string.
               int parsedRank = Integer.parseInt(rankList.rank);
               this.outer.selfRank = Integer.toString(parsedRank + 1);
            } catch (Throwable e) {
               LogUtils.error("TopFriendListActivity", "", e);
            }
         }

         // The items go to the page through access$6500; the list is refreshed only when the page
         // brought items.
         TopFriendListPage.access$6500(this.outer, rankList.items);
         this.outer.globalListLayout.setVisibility(0);
         if(rankList.items != null && rankList.items.size() > 0) {
            this.outer.notifyListChanged();
         }

         // A refresh ends through onGlobalLoadComplete and a plain load only hides the tip.
         // Reaching the last page calls onGlobalLoadComplete(false, false) again below, so a
         // refresh that reaches the end calls it twice.
         if(this.refresh) {
            this.outer.onGlobalLoadComplete(false, false);
         } else if(this.outer.globalTipLayout != null) {
            this.outer.globalTipLayout.hideLoading();
         }

         if(this.outer.globalLoadedAll) {
            this.outer.onGlobalLoadComplete(false, false);
         }

         this.outer.globalLoading = false;
      }
   }

   /**
    * AsyncTask runs this off the UI thread and hands its return value to onPostExecute on the UI
    * thread.
    */
   @Override
   protected RankListResult doInBackground(Void... params) {
      return this.loadGlobalFriends(params);
   }

   @Override
   protected void onPostExecute(RankListResult rankList) {
      this.applyGlobalResult(rankList);
   }
}
