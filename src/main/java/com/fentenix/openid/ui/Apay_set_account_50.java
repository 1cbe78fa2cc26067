/*
 * Builds the account-login page in code and returns its root view. A RelativeLayout stacks three
 * parts: a title frame at the top that wraps the view from Apay_type_titlebar, a two-button bar
 * pinned to the bottom, and a ScrollView between them. The ScrollView holds an input box, with
 * account and password rows split by a divider, and then a show-password checkbox. Widgets get ids
 * from ResourceHelper by name so that other code can find them with findViewById, and
 * ResourceHelper.init is called with the same activity before each lookup. Margins switch on
 * AppConfig.isLandscape, which widens the side gaps from 10dp to 35dp.
 */
package com.fentenix.openid.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.pay.mobile.iapppaysecservice.res2jar.ResourceHelper;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.drawable.BackgroundDrawables;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.drawable.ButtonDrawables;
import com.fentenix.pay.mobile.iapppaysecservice.ui.MyEditText;
import com.fentenix.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DensityUtils;

/**
 * 设置账户页面的布局
 */
public class Apay_set_account_50 {

	/**
	 * Builds a fresh view tree on every call and caches nothing; each widget uses the given
	 * activity as its context. No click or check listeners are attached here, so the caller must
	 * wire the buttons and checkbox through their ids.
	 */
	public static View getView(Activity activity){

		RelativeLayout rel_root = new RelativeLayout(activity);
		rel_root.setBackgroundDrawable(BackgroundDrawables.getPageBackground(activity));
		rel_root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		FrameLayout mainTitle = new FrameLayout(activity);
		ResourceHelper.init(activity);
		// The "common_titlebar" id goes on the wrapping frame rather than on the title view,
		// because the ScrollView's BELOW rule below anchors to this frame.
		mainTitle.setId(ResourceHelper.getId_ID("common_titlebar"));
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mainTitle.addView(Apay_type_titlebar.getView(activity));
		rel_root.addView(mainTitle,titleParams);

		ScrollView scroll = new ScrollView(activity);
		scroll.setScrollbarFadingEnabled(false);
		RelativeLayout.LayoutParams scrollViewParams =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ResourceHelper.init(activity);
		// The ABOVE anchor line9 is only added to rel_root further down. RelativeLayout resolves
		// rules among its children at layout time, so add order does not matter, but the id names
		// must match exactly or the scroll area stops tracking the button bar.
		scrollViewParams.addRule(RelativeLayout.ABOVE,ResourceHelper.getId_ID("line9"));
		ResourceHelper.init(activity);
		scrollViewParams.addRule(RelativeLayout.BELOW,ResourceHelper.getId_ID("common_titlebar"));

		// /scrollView 滚动的View
		rel_root.addView(scroll, scrollViewParams);

		LinearLayout scrollViewRoot = new LinearLayout(activity);
		scrollViewRoot.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(scrollViewRoot, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Spacing in dp, converted to pixels: 35dp is the landscape side margin and 20dp the gap
		// above the box. 5dp serves as the bottom margin and also as the small paddings and button
		// gaps further down. 10dp is the portrait side margin and the buttons' bottom margin.
		int set_account_left_margin = DensityUtils.dip2px(35, activity);
		int set_account_top_margin = DensityUtils.dip2px(20, activity);
		int set_account_bottom_margin = DensityUtils.dip2px(5, activity);
		int set_account_margin = DensityUtils.dip2px(10, activity);

		//openid borderBox
		LinearLayout openid_box = new LinearLayout(activity);
		ResourceHelper.init(activity);
		openid_box.setId(ResourceHelper.getId_ID("set_account"));
		openid_box.setOrientation(LinearLayout.VERTICAL);
		openid_box.setBackgroundDrawable(BackgroundDrawables.getInputBoxBackground(activity));

		LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Landscape insets the box 35dp on each side and portrait insets it 10dp; the top and
		// bottom stay 20dp and 5dp in both cases.
		if(AppConfig.isLandscape)
		{
			boxParams.setMargins(set_account_left_margin, set_account_top_margin, set_account_left_margin, set_account_bottom_margin);
		}else
		{
			boxParams.setMargins(set_account_margin, set_account_top_margin, set_account_margin, set_account_bottom_margin);
		}

		scrollViewRoot.addView(openid_box,boxParams);


		//openid_row
		LinearLayout openid_row1 = new LinearLayout(activity);
		openid_row1.setOrientation(LinearLayout.HORIZONTAL);

		// The 5dp left padding keeps the label off the box's left edge; the row has no other
		// padding.
		openid_row1.setPadding(set_account_bottom_margin, 0, 0, 0);
		LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		openid_box.addView(openid_row1,row1Params);

		//account
		TextView openid_layout_account_label = new TextView(activity);
		ResourceHelper.init(activity);
		// The "pay_account_text" id is set on the label, but no rule on this page refers to it.
		openid_layout_account_label.setId(ResourceHelper.getId_ID("pay_account_text"));
		ResourceHelper.init(activity);
		openid_layout_account_label.setText(ResourceHelper.getStringID("pay_account_user_50", new Object[0]));
		openid_layout_account_label.setTextSize(17);

		openid_layout_account_label.setTextColor(Color.parseColor("#575757"));
		LinearLayout.LayoutParams openid_label_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		openid_row1.addView(openid_layout_account_label, openid_label_lp);

		EditText openid_layout_account_edit = new EditText(activity);
		ResourceHelper.init(activity);
		openid_layout_account_edit.setId(ResourceHelper.getId_ID("pay_account"));
		openid_layout_account_edit.setTextSize(16);
		openid_layout_account_edit.setTextColor(Color.parseColor("#000000"));
		// Alpha 00 makes the field's own background fully transparent, so the box background drawn
		// by openid_box shows through instead.
		openid_layout_account_edit.setBackgroundColor(Color.parseColor("#00000000"));
		ResourceHelper.init(activity);
		openid_layout_account_edit.setHint(ResourceHelper.getStringID("pay_account_login_user_50", new Object[0]));

		openid_layout_account_edit.setSingleLine(true);
		openid_layout_account_edit.setHintTextColor(Color.parseColor("#a9a9a9"));
		InputFilter[] filter_account = new InputFilter[1];
		// Caps the account at 16 characters. setFilters replaces any filters the field already had
		// rather than adding to them, so a second limit would have to go into this same array.
		filter_account[0] = new LengthFilter(16);
		openid_layout_account_edit.setFilters(filter_account);
		// AccountKeyListener is set after the filters and decides which key input the field takes;
		// the 16-character cap still applies on top of it.
		openid_layout_account_edit.setKeyListener(new AccountKeyListener());

		// A MATCH_PARENT width in a horizontal row after a WRAP_CONTENT label lets the field take
		// the rest of the row's width, minus its 5dp left margin.
		LinearLayout.LayoutParams openid_account_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		openid_account_lp.setMargins(set_account_bottom_margin, 0, 0, 0);
		openid_row1.addView(openid_layout_account_edit, openid_account_lp);

		View view2 = new View(activity);
		view2.setBackgroundColor(Color.parseColor("#b0b0b0"));
		// The height is 1 raw pixel, not dp, so the divider stays one pixel thick on every screen
		// density.
		openid_box.addView(view2,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));


		LinearLayout openid_row2 = new LinearLayout(activity);
		openid_row2.setOrientation(LinearLayout.HORIZONTAL);
		openid_row2.setPadding(set_account_bottom_margin, 0, 0, 0);
		LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		openid_box.addView(openid_row2,row2Params);

		//password
		TextView openid_layout_password_label = new TextView(activity);
		ResourceHelper.init(activity);
		openid_layout_password_label.setText(ResourceHelper.getStringID("pay_login_pwd_50", new Object[0]));
		openid_layout_password_label.setTextSize(17);

		openid_layout_password_label.setTextColor(Color.parseColor("#575757"));
		LinearLayout.LayoutParams openid_pw_label_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		openid_row2.addView(openid_layout_password_label, openid_pw_label_lp);

		// The null attribute set is passed because the view is built in code rather than inflated
		// from XML.
		MyEditText openid_layout_password_edit = new MyEditText(activity, null);
		ResourceHelper.init(activity);
		openid_layout_password_edit.setId(ResourceHelper.getId_ID("pay_pwd"));
		openid_layout_password_edit.setTextSize(16);
		openid_layout_password_edit.setTextColor(Color.parseColor("#000000"));
		openid_layout_password_edit.setBackgroundColor(Color.parseColor("#00000000"));
		ResourceHelper.init(activity);
		openid_layout_password_edit.setHint(ResourceHelper.getStringID("pay_account_password_login_hint_50", new Object[0]));
		openid_layout_password_edit.setSingleLine(true);
		openid_layout_password_edit.setHintTextColor(Color.parseColor("#a9a9a9"));
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new LengthFilter(16);
		openid_layout_password_edit.setFilters(filter);
		// Same 16-character cap as the account field, but key input is governed by
		// PasswordKeyListener.
		openid_layout_password_edit.setKeyListener(new PasswordKeyListener());

		LinearLayout.LayoutParams openid_password_lp_l = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 5dp left margin mirrors the account field, so both inputs start at the same offset
		// after their labels.
		openid_password_lp_l.setMargins(set_account_bottom_margin, 0, 0, 0);
		openid_row2.addView(openid_layout_password_edit,openid_password_lp_l);


		// This row sits under the box inside the scroll content, and its side margins repeat the
		// box's so the checkbox lines up with the box edge in both orientations.
		RelativeLayout liang_bottom = new RelativeLayout(activity);
		ResourceHelper.init(activity);
		liang_bottom.setId(ResourceHelper.getId_ID("check"));
		LinearLayout.LayoutParams ll_bottom = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.isLandscape)
		{
			ll_bottom.setMargins(set_account_left_margin, 0, set_account_left_margin, 0);
		}else
		{
			ll_bottom.setMargins(set_account_margin, 0, set_account_margin, 0);
		}
		scrollViewRoot.addView(liang_bottom,ll_bottom);

		CheckBox cb_xianshi = new CheckBox(activity);
		ResourceHelper.init(activity);
		cb_xianshi.setId(ResourceHelper.getId_ID("display_pwd_check"));
		cb_xianshi.setTextColor(Color.parseColor("#575757"));
		cb_xianshi.setTextSize(16);
		ResourceHelper.init(activity);
		cb_xianshi.setText(ResourceHelper.getStringID("pay_pwd_display_text", new Object[0]));
		// Starts unchecked here, whereas the registration page starts the same checkbox checked.
		cb_xianshi.setChecked(false);
		RelativeLayout.LayoutParams ll_cb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_cb.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		liang_bottom.addView(cb_xianshi,ll_cb);


		// The bar sits outside the ScrollView and is pinned to the parent's bottom, so the buttons
		// stay visible while the form scrolls. Its "line9" id is the anchor for the ScrollView's
		// ABOVE rule.
		LinearLayout ll_line9 = new LinearLayout(activity);
		ResourceHelper.init(activity);
		ll_line9.setId(ResourceHelper.getId_ID("line9"));
		ll_line9.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams ll_line9_Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_line9_Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		rel_root.addView(ll_line9,ll_line9_Params);

		LinearLayout ll_row9 = new LinearLayout(activity);
		ll_row9.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams row9Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_line9.addView(ll_row9,row9Params);

		Button reg_btn = new Button(activity);
		ResourceHelper.init(activity);
		reg_btn.setId(ResourceHelper.getId_ID("regUser"));
		reg_btn.setTextSize(20);
		ResourceHelper.init(activity);
		reg_btn.setText(ResourceHelper.getStringID("pay_btn_fast_reg_50", new Object[0]));
		// The 7dp inner padding is shared by both buttons so their text sits at the same height.
		int set_account_padding = DensityUtils.dip2px(7, activity);
		reg_btn.setTextColor(Color.parseColor("#4e7085"));
		reg_btn.setPadding(set_account_padding, set_account_padding, set_account_padding, set_account_padding);

		reg_btn.setBackgroundDrawable(ButtonDrawables.getNormalButtonBackground(activity));

		// Both buttons have MATCH_PARENT width, so LinearLayout hands out the negative leftover
		// space by weight, and the larger weight ends up narrower. Ignoring margins, for a row
		// width W in portrait each button gets W/2. In landscape the weights are 2 and 1: the
		// remainder is W-2W = -W, so reg gets W-2W/3 = W/3 and submit gets W-W/3 = 2W/3.
		int weight = 1;
		if(AppConfig.isLandscape) weight=2;
		LinearLayout.LayoutParams params_reg_btn = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,weight);
		// The outer side gets 35dp in landscape or 10dp in portrait, to match the box above. The
		// inner side gets 5dp, so with submit's 5dp the gap between the buttons is 10dp. Top is
		// 5dp and bottom is 10dp.
		if(AppConfig.isLandscape)
		{
			params_reg_btn.setMargins(set_account_left_margin, set_account_bottom_margin, set_account_bottom_margin, set_account_margin);
		}else
		{
			params_reg_btn.setMargins(set_account_margin, set_account_bottom_margin, set_account_bottom_margin, set_account_margin);
		}
		ll_row9.addView(reg_btn,params_reg_btn);

		Button submit_btn = new Button(activity);
		ResourceHelper.init(activity);
		submit_btn.setId(ResourceHelper.getId_ID("submit"));
		ResourceHelper.init(activity);
		submit_btn.setText(ResourceHelper.getStringID("pay_btn_sure_50", new Object[0]));
		submit_btn.setTextSize(20);
		submit_btn.setTextColor(Color.parseColor("#cc6600"));
		submit_btn.setPadding(set_account_padding, set_account_padding, set_account_padding, set_account_padding);
		submit_btn.setBackgroundDrawable(ButtonDrawables.getSubmitButtonBackground(activity));

		// Weight 1 pairs with reg's weight; see the trace above for how the row splits.
		LinearLayout.LayoutParams params_submit_btn = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		//（int left, int top, int right, int bottom）
		if(AppConfig.isLandscape)
		{
			// This mirrors reg's margins, with the wide 35dp or 10dp gap on the right outer edge
			// and 5dp toward reg.
			params_submit_btn.setMargins(set_account_bottom_margin, set_account_bottom_margin, set_account_left_margin, set_account_margin);
		}else
		{
			params_submit_btn.setMargins(set_account_bottom_margin, set_account_bottom_margin, set_account_margin, set_account_margin);
		}
		ll_row9.addView(submit_btn,params_submit_btn);



		// The tree is returned detached; nothing here attaches it to the activity.
		return rel_root;
	}

}
