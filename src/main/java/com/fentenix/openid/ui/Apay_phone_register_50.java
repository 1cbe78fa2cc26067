/*
 * Builds the phone-registration screen in code and returns it as one view tree. A scroll view at
 * the top holds the notice text, the password row and a row with the show-password checkbox. A
 * vertical block fixed to the bottom holds the register button and an SMS notice. The scroll view
 * is placed above that block by its line4 id. Ids such as set_account, pay_pwd, check,
 * display_pwd_check and submit use the same names as the forgot-password screen.
 */
package com.fentenix.openid.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 手机号注册充值中心控件
 *
 */
public class Apay_phone_register_50 {
    /**
     * Like the forgot-password builder, it creates a fresh tree on each call and returns the root
     * without a parent; there is no title bar and no page background here.
     */
    public static View getView(Activity context) {
        RelativeLayout rlRegisterForPhone = new RelativeLayout(context);
        rlRegisterForPhone.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ScrollView svMain = new ScrollView(context);
        svMain.setScrollbarFadingEnabled(false);
        RelativeLayout.LayoutParams lpMain = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ResourceHelper.init(context);
        // ABOVE line4 together with ALIGN_PARENT_TOP makes the scroll view fill the space between
        // the top and the bottom block, so the button stays visible however long the content gets.
        lpMain.addRule(RelativeLayout.ABOVE, ResourceHelper.getResId("line4"));
        lpMain.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlRegisterForPhone.addView(svMain, lpMain);

        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        svMain.addView(llMain, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView regWarn = new TextView(context);
		ResourceHelper.init(context);
        regWarn.setText(ResourceHelper.getString("pay_reg_warn_50"));
        regWarn.setTextSize(16);
        regWarn.setTextColor(Color.parseColor("#575757"));
        LinearLayout.LayoutParams lpWarn = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The first notice gets a 20 dip top gap, larger than the 10 dip used between the later
        // rows.
        int _35 = DensityUtils.dipToPx(35, context);
        int _20 = DensityUtils.dipToPx(20, context);
        int _10 = DensityUtils.dipToPx(10, context);
		// Wide mode uses 35 dip side margins and narrow mode uses 10 dip; the rows below repeat
		// this choice.
		if(AppConfig.useWideMargins) {
			lpWarn.setMargins(_35, _20, _35, 0);
		} else {
			lpWarn.setMargins(_10, _20, _10, 0);
		}
        llMain.addView(regWarn, lpWarn);

        LinearLayout llSetPassword = new LinearLayout(context);
		ResourceHelper.init(context);
        llSetPassword.setId(ResourceHelper.getResId("set_account"));
        llSetPassword.setOrientation(LinearLayout.VERTICAL);
        // The framed background covers the label and the field, and the field is made transparent
        // so the frame shows through.
        llSetPassword.setBackgroundDrawable(BackgroundDrawables.getInputBackground(context));
        LinearLayout.LayoutParams lpSet = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			lpSet.setMargins(_35, _10, _35, 0);
		} else {
			lpSet.setMargins(_10, _10, _10, 0);
		}
        llMain.addView(llSetPassword, lpSet);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int _5 = DensityUtils.dipToPx(5, context);
        linearLayout.setPadding(_5, 0, 0, 0);
        llSetPassword.addView(linearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView tvName = new TextView(context);
		ResourceHelper.init(context);
        tvName.setText(ResourceHelper.getString("pay_reg_password_50"));
        tvName.setTextSize(17);
        tvName.setTextColor(Color.parseColor("#575757"));
        linearLayout.addView(tvName, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        MyEditText etPwd = new MyEditText(context, null);
		ResourceHelper.init(context);
        etPwd.setId(ResourceHelper.getResId("pay_pwd"));
        etPwd.setTextSize(16);
        etPwd.setTextColor(Color.parseColor("#000000"));
        etPwd.setBackgroundColor(Color.parseColor("#00000000"));
		ResourceHelper.init(context);
        etPwd.setHint(ResourceHelper.getString("pay_account_password_hint_50"));
        etPwd.setSingleLine(true);
        etPwd.setHintTextColor(Color.parseColor("#a9a9a9"));
        InputFilter[] filters = new InputFilter[1];
        // Input is limited to 16 characters; extra typed or pasted characters are dropped.
        filters[0] = new InputFilter.LengthFilter(16);
        etPwd.setFilters(filters);
        // Key handling for the field is replaced by RegisterPasswordKeyListener, which decides
        // what input gets through.
        etPwd.setKeyListener(new RegisterPasswordKeyListener());
        LinearLayout.LayoutParams lpPwd = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpPwd.setMargins(_5, 0, 0, 0);
        linearLayout.addView(etPwd, lpPwd);
//##check即为checkBox##
        RelativeLayout check = new RelativeLayout(context);
		ResourceHelper.init(context);
        check.setId(ResourceHelper.getResId("check"));
        LinearLayout.LayoutParams lpCheck = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			// A 5 dip top gap separates the checkbox row from the input frame.
			lpCheck.setMargins(_35, _5, _35, 0);
		} else {
			lpCheck.setMargins(_10, _5, _10, 0);
		}
        llMain.addView(check, lpCheck);

        CheckBox cbDisplayPwd = new CheckBox(context);
		ResourceHelper.init(context);
        cbDisplayPwd.setId(ResourceHelper.getResId("display_pwd_check"));
        cbDisplayPwd.setTextColor(Color.parseColor("#575757"));
        cbDisplayPwd.setTextSize(16);
		ResourceHelper.init(context);
        cbDisplayPwd.setText(ResourceHelper.getString("pay_pwd_display_text"));
        // The box starts checked; wiring it to the field's visibility is left to code that finds
        // display_pwd_check.
        cbDisplayPwd.setChecked(true);
        RelativeLayout.LayoutParams lpDisplay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpDisplay.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        check.addView(cbDisplayPwd, lpDisplay);

        LinearLayout cb = new LinearLayout(context);
		ResourceHelper.init(context);
        cb.setId(ResourceHelper.getResId("protocol_check_ly"));
        cb.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lpCb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_RIGHT puts this container at the opposite end of the check row from the
        // left-aligned checkbox.
        lpCb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        check.addView(cb, lpCb);

//##line4包括注册按钮和 SMS提示##
        LinearLayout line4 = new LinearLayout(context);
		ResourceHelper.init(context);
        // The scroll view's ABOVE rule refers to line4, so this id name must match that rule.
        line4.setId(ResourceHelper.getResId("line4"));
        line4.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpLine4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the parent's bottom, so the button and SMS notice stay fixed while the content
        // above scrolls.
        lpLine4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlRegisterForPhone.addView(line4, lpLine4);
//##line4确定注册按钮##
        final Button btnSubmit = new Button(context);
		ResourceHelper.init(context);
        btnSubmit.setId(ResourceHelper.getResId("submit"));
        btnSubmit.setTextSize(20);
		ResourceHelper.init(context);
        btnSubmit.setText(ResourceHelper.getString("pay_btn_reg_50"));
        btnSubmit.setTextColor(Color.parseColor("#cc6600"));
        int _7 = DensityUtils.dipToPx(7, context);
        // _2 gives a small gap between the button and the SMS notice.
        int _2 = DensityUtils.dipToPx(2, context);
        btnSubmit.setPadding(_7, _7, _7, _7);
        btnSubmit.setBackgroundDrawable(ButtonDrawables.getButtonBackground(context));
        LinearLayout.LayoutParams lpSubmit = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			lpSubmit.setMargins(_35, 0, _35, _2);
		} else {
			lpSubmit.setMargins(_10, 0, _10, _2);
		}
        line4.addView(btnSubmit, lpSubmit);
//##以上为line4确定注册按钮##

//##line4 SMS提示##
        TextView tvSMS = new TextView(context);
		ResourceHelper.init(context);
        tvSMS.setText(ResourceHelper.getString("pay_sms_warn_50"));
        tvSMS.setTextSize(16);
        // #c7c7c7 is lighter than the #575757 used for the other labels, so this notice reads as
        // secondary.
        tvSMS.setTextColor(Color.parseColor("#c7c7c7"));
        LinearLayout.LayoutParams lpSms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			// The 10 dip bottom margin keeps the notice off the bottom edge, since the block is
			// aligned to the parent's bottom.
			lpSms.setMargins(_35, 0, _35, _10);
		} else {
			lpSms.setMargins(_10, 0, _10, _10);
		}
        line4.addView(tvSMS, lpSms);
//##以上为line4 SMS提示##
        return rlRegisterForPhone;
    }

}
