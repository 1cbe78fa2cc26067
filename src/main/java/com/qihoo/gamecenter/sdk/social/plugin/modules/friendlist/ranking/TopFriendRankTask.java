/*
 * Loads one page of the friend ranking on a worker thread and applies it to the shared
 * TopFriendListPage. doInBackground runs loadFriends, which sets friendLoading and passes a
 * TopRankRequestCallback to RequestExecutor to get the ApiResult. Errors found on the worker
 * thread are kept in fields and read by applyResult in onPostExecute. applyResult clears
 * friendLoading in each branch and reports completion through access$6200.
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
class TopFriendRankTask extends AsyncTask<Void, Void, RankListResult> {
   /**
    * Request key shared by buildUrl, HttpUtils.get and parseResponse for one request.
    */
   private String sign = "";
   /**
    * Stays 0 unless errno is non-zero; a missing errno reads as -1 and so counts as an error.
    */
   private int errorCode = 0;
   private String errorMessage;
   /**
    * Set when reading the body throws; with a null page it sends applyResult to the empty view
    * without the toast.
    */
   private boolean parseFailed = false;
   final TopFriendListPage outer;
   /**
    * When true, completion is reported through access$6200 instead of only hiding the loading tip.
    */
   final boolean refresh;

   TopFriendRankTask(TopFriendListPage outer, boolean refresh) {
      super();
      this.outer = outer;
      this.refresh = refresh;
   }

   private ApiResult fetchTopRankPage() {
      String url;
      // The fetch_platform_friends extra picks one of two endpoints; a missing extra counts as
      // false.
      if(this.outer.intent.getBooleanExtra("fetch_platform_friends", false)) {
         url = "https://api.ranking.example/10/rank/get?";
      } else {
         url = "https://api.ranking.example/10/rank/getapp?";
      }

      String appId = AppIdUtils.getAppId(this.outer.context, this.outer.intent);
      List queryParams = new ArrayList();
      RequestParam appIdParam = new RequestParam("appid", appId);
      queryParams.add(appIdParam);
      // Paging starts at friendStart, with a fixed size of 20 that applyResult also uses to spot
      // the last page.
      RequestParam startParam = new RequestParam("start", String.valueOf(this.outer.friendStart));
      queryParams.add(startParam);
      RequestParam countParam = new RequestParam("count", String.valueOf(20));
      queryParams.add(countParam);
      RequestParam nonceParam = new RequestParam("nonce", SocialUtils.createNonce());
      queryParams.add(nonceParam);
      List authParams = new ArrayList();
      String token = TokenStore.getAccessToken();
      RequestParam tokenParam = new RequestParam("access_token", token);
      authParams.add(tokenParam);
      String sdkVersion = ApiRequestUtils.getSdkVersion();
      RequestParam sdkVersionParam = new RequestParam("sdkver", sdkVersion);
      authParams.add(sdkVersionParam);
      String topNid = this.outer.intent.getStringExtra("topnid");
      // topnid is added only when the intent carries a non-empty value.
      if(!TextUtils.isEmpty(topNid)) {
         RequestParam topNidParam = new RequestParam("topnid", topNid);
         authParams.add(topNidParam);
      }

      // A fresh key on each call, kept so the HTTP call and parseResponse use the same one.
      this.sign = SocialUtils.createRequestKey();
      String requestUrl = SocialUtils.buildUrl(url, queryParams, authParams, authParams, this.sign);
      LogUtils.debug("TopFriendListActivity", new Object[]{"loadData start = ", Integer.valueOf(this.outer.friendStart)});
      LogUtils.debug("TopFriendListActivity", new Object[]{"loadData count = ", Integer.valueOf(20)});
      LogUtils.debug("TopFriendListActivity", new Object[]{"appid = ", appId});
      LogUtils.debug("TopFriendListActivity", new Object[]{"topnid = ", topNid});
      LogUtils.debug("TopFriendListActivity", new Object[]{"loadData url = " + requestUrl});
      String response = HttpUtils.get(this.outer.context, requestUrl, this.sign);
      return SocialUtils.parseResponse("TopFriendListActivity", this.outer.context, response, this.sign, requestUrl);
   }

   // Lets the request callback run the private fetch.
   static ApiResult fetchPage(TopFriendRankTask task) {
      return task.fetchTopRankPage();
   }

   /**
    * Gets the ApiResult through RequestExecutor, saves friends to contacts, converts nicknames in
    * data.all and reads countdown on errno 0, or stores a non-zero errno. RankListParser then
    * builds the page from result.content, and countdown is attached to it.
    */
   protected RankListResult loadFriends(Void... params) {
      // Set on the worker thread before the request; each branch of applyResult clears it.
      this.outer.friendLoading = true;
      TopRankRequestCallback callback = new TopRankRequestCallback(this);
      ApiResult result = RequestExecutor.execute(this.outer.context, callback);
      RankListResult rankList;
      // A null result and an empty content string both count as no data.
      if(result == null || TextUtils.isEmpty(result.content)) {
         rankList = null;
      } else {
         String countdown = "";
         if(result != null && result.json != null) {
            LogUtils.debug("TopFriendListActivity", new Object[]{"loadData res: " + result.content});

            try {
               String appId = AppIdUtils.getAppId(this.outer.context, this.outer.intent);
               // Saving contacts is best effort; any exception is swallowed.
               GetFriendsListTask.saveFriendsToContacts(this.outer.context, TopFriendListPage.access$5800(this.outer, result.content), appId);
            } catch (Exception ignored) {
            }

            try {
               JSONObject json = result.json;
               int errno = json.optInt("errno", -1);
               if(errno == 0) {
                  JSONObject data = json.optJSONObject("data");
                  countdown = data.optString("countdown");
                  JSONArray all = data.optJSONArray("all");
                  SocialUtils.convertNicknames(this.outer.context, all, 2L);
                  data.remove("data");
                  data.put("data", all);
                  // The converted JSON is written back to result.content, which is what
                  // RankListParser reads below.
                  result.content = json.toString();
               } else {
                  this.errorCode = errno;
                  this.errorMessage = json.optString("errmsg", "");
               }
            } catch (Exception e) {
               LogUtils.error("TopFriendListActivity", "", e);
               this.parseFailed = true;
            }

            LogUtils.debug("TopFriendListActivity", new Object[]{"after nick convert: " + result.content});
         }

         rankList = RankListParser.parse(this.outer.context.getApplicationContext(), result.content);
         if(rankList != null) {
            rankList.countdown = countdown;
         }
      }

      return rankList;
   }

   /**
    * Runs on the UI thread and checks, in order, errno 4001, any other non-zero errno, a null page
    * and a good page. Visibility 0 shows a view and 8 removes it from layout.
    */
   protected void applyResult(RankListResult rankList) {
      // 4001 fills the message view in errorLayout, shows errorLayout and hides the friend list.
      if(4001 == this.errorCode) {
         TextView messageView = (TextView)this.outer.errorLayout.findViewById(10000020);
         if(messageView != null) {
            messageView.setText("\u60a8\u7684\u767b\u5f55\u5df2\u7ecf\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u6e38\u620f\u3002");
         }

         if(this.outer.friendTipLayout != null) {
            this.outer.friendTipLayout.hideLoading();
         }

         this.outer.errorLayout.setVisibility(0);
         this.outer.friendListLayout.setVisibility(8);
         this.outer.friendLoading = false;
      } else if(this.errorCode != 0) {
         if(this.outer.friendTipLayout != null) {
            this.outer.friendTipLayout.hideLoading();
         }

         this.outer.friendListLayout.setVisibility(8);
         this.outer.friendTipLayout.showError("\u6570\u636e\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01\nError\uff1a" + this.errorCode
                 + "  msg: " + this.errorMessage);
         this.outer.friendLoading = false;
      } else if(rankList == null) {
         // With no page, a refresh reports failure as access$6200(true, false). A plain load shows
         // the empty view, plus a toast when the network is up and the body was readable.
         if(this.refresh) {
            TopFriendListPage.access$6200(this.outer, true, false);
         } else if(SocialUtils.isNetworkAvailable(this.outer.context) && !this.parseFailed) {
            if(this.outer.friendTipLayout != null) {
               this.outer.friendTipLayout.hideLoading();
            }

            this.outer.friendListLayout.setVisibility(8);
            this.outer.friendTipLayout.showEmpty();
            ToastUtils.show(this.outer.context,
                    "\u597d\u53cb\u6392\u884c\u699c\u5df2\u6e05\u96f6\uff0c\u8bf7\u7a0d\u5019\u67e5\u770b\u67e5\u770b\u66f4\u65b0\u699c\u5355\uff5e",
                    1, 80);
         } else {
            LogUtils.debug("TopFriendListActivity", new Object[]{"net work inavailable return"});
            if(this.outer.friendTipLayout != null) {
               this.outer.friendTipLayout.hideLoading();
            }

            this.outer.friendTipLayout.showEmpty();
            this.outer.friendListLayout.setVisibility(8);
         }

         this.outer.friendLoading = false;
      } else {
         // A short page means there is nothing more to load.
         if(rankList.count < 20) {
            this.outer.friendLoadedAll = true;
         }

         // The countdown read on the worker thread is copied to the page.
         this.outer.countdown = rankList.countdown;
         TopFriendListPage.access$6000(this.outer, rankList.items);
         this.outer.friendListLayout.setVisibility(0);
         if(rankList.items != null && rankList.items.size() > 0) {
            this.outer.notifyListChanged();
         }

         // A refresh ends through access$6200 and a plain load only hides the tip. Reaching the
         // last page calls access$6200(false, false) again, so a refresh that reaches the end
         // calls it twice.
         if(this.refresh) {
            TopFriendListPage.access$6200(this.outer, false, false);
         } else if(this.outer.friendTipLayout != null) {
            this.outer.friendTipLayout.hideLoading();
         }

         if(this.outer.friendLoadedAll) {
            TopFriendListPage.access$6200(this.outer, false, false);
         }

         this.outer.friendLoading = false;
      }
   }

   /**
    * AsyncTask runs this off the UI thread and hands its return value to onPostExecute on the UI
    * thread.
    */
   @Override
   protected RankListResult doInBackground(Void... params) {
      return this.loadFriends(params);
   }

   @Override
   protected void onPostExecute(RankListResult rankList) {
      this.applyResult(rankList);
   }
}
