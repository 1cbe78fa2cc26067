/*
 * Handles events from a floating icon menu. showMenuItemsAfterClick reports a "shown" statistic
 * for menu items taken from FloatMenuManager, choosing which items by the from code. onItemClick
 * stores the clicked FloatMenuItem and checks the network. It then builds a JSON with the screen
 * orientation and the item's params, launches the item's activity through startPluginActivity, and
 * reports a click statistic.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ApiRequestUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.util.StatsReporter;
import com.qihoo.gamecenter.sdk.suspend.manager.FloatMenuManager;
import com.qihoo.gamecenter.sdk.suspend.manager.PluginInfoProvider;
import com.qihoo.gamecenter.sdk.suspend.personal.FloatPersonalHelper;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.model.entity.FloatMenuItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingIconCallbackImpl implements FloatingIconCallback
{
	/**
	 * The most recently clicked item, kept between calls.
	 */
	private FloatMenuItem currentMenuItem;
	
	private final Context context;

	public FloatingIconCallbackImpl(Context context)
	{
		this.context = context;
	}

	@Override
	public void showMenuItemsAfterClick(int from){
		// For from 1: a list of one to five items reports every item, while a longer list reports
		// only indices 0–3; for example, 7 items report 0, 1, 2, 3 and 5 items report 0 to 4.
		if (1 == from) {
			List<FloatMenuItem> mList = FloatMenuManager.getInstance().getMenuList();
			Logger.debug("GameUnionFloatingIconCallbackImpl", "mList is null : ",mList==null);
			if (mList!=null&&mList.size()>0) {
				int size = mList.size();
				if (size>5) {
					size = 4;
				}
				for (int i = 0; i < size; i++) {
					FloatMenuItem menuInfo = mList.get(i);
					StatsReporter.report("360FloatSdk_show_after_click_"
							+ menuInfo.getMenuKey(), menuInfo.getAppKey(), context);
				}
			}
		}else if(4 == from){
			List<FloatMenuItem> mList = FloatMenuManager.getInstance().getMenuList();
			if (mList!=null&&mList.size()>0) {
				int size = mList.size();
				if (size>5) {
					for (int i = 4; i < size; i++) {
						FloatMenuItem menuInfo = mList.get(i);
						StatsReporter.report("360FloatSdk_show_after_click_"
								+ menuInfo.getMenuKey(), menuInfo.getAppKey(), context);
					}
				}
			}
		}
	}


	@Override
	public void onItemClick(FloatingIconCallback.FloatingIconEvent data)
	{
		// A null context or event is ignored without logging.
		if (context == null || data == null)
		{
			return;
		}
		if (data.objParam != null && data.objParam instanceof FloatMenuItem)
		{
			currentMenuItem = (FloatMenuItem) data.objParam;

			boolean ifNetWorkOn = ApiRequestUtils.isNetworkAvailable(context);

			// The "float_setting" key does nothing here.
			if (!"float_setting"
					.equals(currentMenuItem.getMenuKey()))
			{
				// Without network, a click still goes ahead when the menu key is a suffix of
				// "alarm_clock", such as that key itself; otherwise a toast is shown.
				if (ifNetWorkOn || "alarm_clock".endsWith(currentMenuItem.getMenuKey())  )
				{
					//个人中心点击通知
					if("float_personal".equals(currentMenuItem.getMenuKey())){
						// The personal-centre item is also passed to FloatPersonalHelper before
						// the usual launch below.
						try
						{
							if (false)
							{
								throw (RemoteException) null;
							}
							FloatPersonalHelper.onPersonalClick(context, currentMenuItem.getAppKey(), false);
						} catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
					
					String path = currentMenuItem.getPath();
					String activityName = currentMenuItem.getActivityName();
					String appKey = currentMenuItem.getAppKey();

					JSONObject json = null;
					try
					{
						json = new JSONObject();
						boolean screenOrientation = context
								.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
						json.put("screen_orientation", screenOrientation);
						// Empty params become an empty string; otherwise they are parsed as a JSON
						// object, and invalid text throws JSONException, leaving json without
						// "params".
						json.put("params", TextUtils.isEmpty(currentMenuItem.getParams()) ? "" : new JSONObject(
								currentMenuItem.getParams()));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

					DebugLog.log("GameUnionFloatingIconCallbackImpl", "JSON:["
							+ json.toString() + "]");
					try
					{
						// Launch errors are caught, so the click statistic that follows is still
						// reported, even when nothing was started.
						startPluginActivity(appKey, path, activityName, json.toString());
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// 统计-点击事件
					StatsReporter.report("360FloatSdk_click_"
							+ currentMenuItem.getMenuKey(), currentMenuItem.getAppKey(),
							context);
				}else{
					ToastUtils.showToast(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
				}
			}
		}
		else
		{
			DebugLog.log("GameUnionFloatingIconCallbackImpl",
					"menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
		}
	}

	

	/**
	 * Does nothing if appKey, path or activityName is empty. path is used as the package of the
	 * target component, and appKey travels only as an extra.
	 */
	public void startPluginActivity(String appKey, String path, String activityName, String paramJson)
	{
		if (!TextUtils.isEmpty(appKey)
				&& !TextUtils.isEmpty(path)
				&& !TextUtils.isEmpty(activityName))
		{
			DebugLog.log("GameUnionFloatingIconCallbackImpl", "packgename:[" + appKey + "] ."
					+ "activityName:[" + activityName + "] . " + "paramJson:["
					+ paramJson + "]");
			Intent intent = new Intent();
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("params", paramJson);
			intent.putExtra("pkg_name", appKey);
			intent.putExtra("pkg_qt", PluginInfoProvider.getInstance(context).getPkgQt());
			intent.setComponent(new ComponentName(
					path, activityName));
			context.startActivity(intent);
		}

	}

}
