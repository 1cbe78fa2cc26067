/*
 * Adapts a GlobalRankTask to RequestExecutor.Fetcher: when the executor calls fetch, it forwards
 * to the task's private page fetch and returns that ApiResult.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ranking;

import com.qihoo.gamecenter.sdk.login.plugin.util.ApiResult;
import com.qihoo.gamecenter.sdk.social.plugin.util.RequestExecutor;

class RankRequestCallback implements RequestExecutor.Fetcher {
   final GlobalRankTask task;

   RankRequestCallback(GlobalRankTask task) {
      this.task = task;
   }

   @Override
   public ApiResult fetch() {
      return GlobalRankTask.fetchPage(this.task);
   }
}
