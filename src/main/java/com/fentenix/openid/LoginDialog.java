/*
 * Builds and drives a login dialog whose dropdown lists cached accounts. The constructor inflates
 * the Pay_login_dlg layout into a PayDialog and finds its widgets by id. It attaches the listener
 * objects and prefills the fields from the first cached account. The helper listener classes get
 * this instance and work on its public fields, so those fields are shared state. initPowpuWindow
 * must run before showPopuWindow, because it creates popupWindow and the Handler that the list
 * adapter uses.
 */
package com.fentenix.openid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentenix.openid.ui.AccountInfoAdapter;
import com.fentenix.openid.ui.Pay_login_dlg;
import com.fentenix.openid.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.Id_List;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.ResourceHelper;
import com.fentenix.pay.mobile.iapppaysecservice.ui.PayDialog;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DensityUtils;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DeviceUtils;

import java.util.ArrayList;

public class LoginDialog {
	Context context;
	private Activity activity;
	private PayDialog dialog;
	private View titleBar;
	private TextView titleText, messageText;

	public String tokenId;
	public String userName = "";
	private PopupWindow popupWindow;
	public EditText userNameET;
	public EditText userPwdET;
	private ListView listView;
	public Button loginBtn;
	public Button showUserBtn;
	public Button registerBtn;
	/**
	 * Loaded once in the constructor from AccountCacheHelper and may be null. The same list object
	 * is later handed to the dropdown adapter.
	 */
	public ArrayList userInfoList;
	public boolean isLogin = false;
	/**
	 * Is 1 when the cached account has no stored credential and 2 when it has one. In the second
	 * case tokenId holds that credential.
	 */
	public int requestType = 1;
	public boolean isAutoLogin = false;
	AccountInfoAdapter accountInfoAdapter;
	int pendingFlag = 0;
	Handler handler;

	LoginDialog(Activity activity) {
		AccountBean accountBean;
		dialog = new PayDialog(activity);
		this.activity = activity;
		this.context = activity;
		View layout = Pay_login_dlg.getView(activity);
		dialog.setCancelable(false);
		dialog.setContentView(layout);

		titleBar = dialog.findViewById(Id_List.titlebar);
		titleText = (TextView) titleBar.findViewById(Id_List.t_title);
		// ResourceHelper must be initialised with the activity before getId resolves "dlg_tv" on
		// the next line.
		ResourceHelper.init(activity);
		messageText = (TextView) dialog.findViewById(ResourceHelper.getId("dlg_tv"));
		registerBtn = (Button)dialog.findViewById(26248);
		loginBtn = (Button)dialog.findViewById(26265);
		showUserBtn = (Button)dialog.findViewById(26197);
		userNameET = (EditText)dialog.findViewById(26112);
		userNameET.addTextChangedListener(nameTextWatcher);
		userNameET.setOnTouchListener(userNameListerner);
		userPwdET = (EditText)dialog.findViewById(26129);
		userPwdET.setOnTouchListener(pwdOntouchListener);
		
		titleText.setText("\u63d0\u793a");
		userInfoList = AccountCacheHelper.getInstance().getAccountList(activity);
		// Only index 0 prefills the fields; with two cached accounts, the second appears only in
		// the dropdown. The dropdown button is shown only when at least one account is cached.
		if (null != userInfoList && userInfoList.size() > 0) {
			accountBean = (AccountBean) userInfoList.get(0);
			userName = accountBean.getusername();
			String userPwd = accountBean.getUserDc();
			LogUtil.e("userName:" + userName);
			if (null != userPwd) {
				userNameET.setText(userName);
				// Puts the cursor after the last character of the prefilled name.
				userNameET.setSelection(userNameET.getEditableText().length());
				userPwdET.setText(userPwd);
				requestType = 2;
				tokenId = userPwd;
			} else {
				userNameET.setText(userName);
				userNameET.setSelection(userNameET.getEditableText().length());
				userPwdET.setText("");
				requestType = 1;
			}
			showUserList(activity, true);
		} else {
			showUserList(activity, false);
		}
	}

	/**
	 * Reads from the same cache the constructor uses, without creating a dialog.
	 */
	static ArrayList getCachedAccounts(Context context) {
		AccountCacheHelper cacheHelper = AccountCacheHelper.getInstance();
		return cacheHelper.getAccountList(context);
	}

	public void dismiss() {
		// Does nothing when the activity is finishing or the dialog is not showing, so repeated
		// calls are harmless.
		if (!activity.isFinishing() && null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void dismissPopuwindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public PayDialog getDialog() {
		return dialog;
	}

	public void initPowpuWindow(Activity activity) {
		// Messages posted by adapter rows through this handler are processed by
		// AccountHandlerCallback on this dialog.
		handler = new Handler(callback);
		listView = new ListView(activity);
		listView.setOnItemClickListener(new AccountItemClickListener(this));

		TextView v = new TextView(activity);
		v.setTextColor(Color.BLACK);

		// isLogin is a boolean, so the adapter receives its value at this moment; later changes to
		// the field do not reach it.
		accountInfoAdapter = new AccountInfoAdapter(activity, handler, userInfoList, isLogin);
		listView.setAdapter(accountInfoAdapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		// Three identical white stops give a solid white fill, framed by a 2px grey stroke and 5dp
		// rounded corners.
		int colors[] = {Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};
	
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(DeviceUtils.dpToPx(activity,5));
		gradientDrawable.setStroke(2, Color.parseColor("#BBBBBB"));
		listView.setBackgroundDrawable(gradientDrawable);
		popupWindow = new PopupWindow(listView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// The background drawable, together with outside-touchable and focusable, lets a touch
		// outside the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.update();
		// Fixes the width at 269dp, converted to pixels for this screen.
		popupWindow.setWidth(DensityUtils.dip2px(269.0F, activity));
	}

	public LoginDialog setMessage(int resId) {
		messageText.setText(resId);
		return this;
	}

	public LoginDialog setMessage(String message) {
		messageText.setText(message);
		return this;
	}

	public LoginDialog setTitle(String title) {
		titleText.setText(title);
		return this;
	}

	/**
	 * Shows the dialog only while the activity is alive and the dialog is not already visible.
	 */
	public void show() {
		if (null != activity && !activity.isFinishing()) {
			if (null != dialog && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	public void showPopuWindow(Activity activity) {
		// Throws if initPowpuWindow has not run, since popupWindow is still null. The popup is
		// anchored below the name field and raised by 2px.
		popupWindow.showAsDropDown(userNameET, 0, -2);
	}

	public void showUserList(Activity activity, boolean isShow) {
		if (isShow) {
			showUserBtn.setVisibility(View.VISIBLE);
			// A new click listener bound to this dialog and activity is installed on each call
			// with isShow true.
			showUserBtn.setOnClickListener(new ShowUserClickListener(this, activity));
		} else {
			showUserBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Field initialisers run before the constructor body, so these listeners already exist when
	 * the constructor attaches them.
	 */
	public TextWatcher nameTextWatcher = new NameTextWatcher(this);

	public Handler.Callback callback = new AccountHandlerCallback(this);
	public View.OnTouchListener pwdOntouchListener = new PwdTouchListener(this);
	public View.OnTouchListener userNameListerner = new UserNameTouchListener(this);
}
