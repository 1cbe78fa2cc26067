/*
 * Builds the forgot-password screen entirely in code and returns it as one view tree; nothing is
 * inflated from XML. A title bar sits at the top, a scroll view holds the password row and the
 * show-password checkbox, and a bottom block holds the submit button and the contact lines. Every
 * view id and string is looked up by name through ResourceHelper. Several RelativeLayout rules
 * refer to those ids, so the names given to setId must stay in step with the names used in
 * addRule. Side margins come from one switch, AppConfig.useWideMargins.
 */
package com.fentenix.openid.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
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
 * Has no fields, so getView keeps no state between calls and builds a new, unattached tree each
 * time it runs.
 */
public class Apay_forget_password_50 {

    /**
     * The activity is the context for every view, for DensityUtils and for the drawables, and is
     * passed to ResourceHelper.init before each lookup. The root RelativeLayout is returned
     * without a parent, so the caller must attach it.
     */
    public static View getView(Activity activity) {
        RelativeLayout rlMain = new RelativeLayout(activity);
        rlMain.setBackgroundDrawable(BackgroundDrawables.getPageBackground(activity));
        rlMain.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout flTitle = new FrameLayout(activity);
		// Each ResourceHelper.getResId or getString call in this method comes right after init
		// with the same activity; a new lookup added here should follow the same pattern.
		ResourceHelper.init(activity);
        // The scroll view's BELOW rule names common_titlebar, so renaming this id also means
        // changing that rule.
        flTitle.setId(ResourceHelper.getResId("common_titlebar"));
        FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view50_type_titlebar = Apay_type_titlebar.getView(activity);
        flTitle.addView(view50_type_titlebar);
        rlMain.addView(flTitle, lpTitle);

        final ScrollView scrollView = new ScrollView(activity);
		ResourceHelper.init(activity);
        scrollView.setId(ResourceHelper.getResId("scrollView"));
        // Turning off fading keeps the scrollbar shown all the time, not only while scrolling.
        scrollView.setScrollbarFadingEnabled(false);
        RelativeLayout.LayoutParams lpScrollView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ResourceHelper.init(activity);
        // A RelativeLayout rule stores only the id, so naming submit before the button exists is
        // allowed; the string has to match the one set on the button.
        lpScrollView.addRule(RelativeLayout.ABOVE, ResourceHelper.getResId("submit"));
		ResourceHelper.init(activity);
        lpScrollView.addRule(RelativeLayout.BELOW, ResourceHelper.getResId("common_titlebar"));
        rlMain.addView(scrollView, lpScrollView);

        LinearLayout llContent = new LinearLayout(activity);
        llContent.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so every scrolling row goes into this vertical
        // LinearLayout.
        scrollView.addView(llContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        TextView tvPhoneNum = new TextView(activity);
		ResourceHelper.init(activity);
        tvPhoneNum.setText(ResourceHelper.getString("pay_phone_num_50"));
        tvPhoneNum.setTextSize(16);
        tvPhoneNum.setTextColor(Color.parseColor("#575757"));
        LinearLayout.LayoutParams lpPhoneNum = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These pixel values are computed once and reused for every margin below.
        int _35 = DensityUtils.dipToPx(35, activity);
        int _10 = DensityUtils.dipToPx(10, activity);
		// Wide mode gives 35 dip side margins and narrow mode gives 10 dip. Each full-width row
		// repeats the same choice so that their left edges line up.
		if(AppConfig.useWideMargins) {
			lpPhoneNum.setMargins(_35, _10, _35, 0);
		} else {
			lpPhoneNum.setMargins(_10, _10, _10, 0);
		}
        llContent.addView(tvPhoneNum, lpPhoneNum);

        LinearLayout llLine1 = new LinearLayout(activity);
		ResourceHelper.init(activity);
        llLine1.setId(ResourceHelper.getResId("set_account"));
        llLine1.setOrientation(LinearLayout.VERTICAL);
        // This drawable frames the label and the field together, which is why the field below gets
        // a transparent background.
        llLine1.setBackgroundDrawable(BackgroundDrawables.getInputBackground(activity));
        LinearLayout.LayoutParams lpLine1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			lpLine1.setMargins(_35, _10, _35, 0);
		} else {
			lpLine1.setMargins(_10, _10, _10, 0);
		}
        llContent.addView(llLine1, lpLine1);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int _5 = DensityUtils.dipToPx(5, activity);
        linearLayout.setPadding(_5, 0, 0, 0);
        llLine1.addView(linearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView titlePassword = new TextView(activity);
		ResourceHelper.init(activity);
        titlePassword.setText(ResourceHelper.getString("pay_reset_password_50"));
        titlePassword.setTextSize(17);
        titlePassword.setTextColor(Color.parseColor("#575757"));
        linearLayout.addView(titlePassword, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        MyEditText etPwd = new MyEditText(activity, null);
		ResourceHelper.init(activity);
        etPwd.setId(ResourceHelper.getResId("pay_pwd"));
        etPwd.setTextSize(16);
        etPwd.setTextColor(Color.parseColor("#000000"));
        // The alpha byte is 00, so the field is fully transparent and the input background of the
        // row behind it shows through.
        etPwd.setBackgroundColor(Color.parseColor("#00000000"));
		ResourceHelper.init(activity);
        etPwd.setHint(ResourceHelper.getString("pay_account_password_hint_50"));
        etPwd.setSingleLine(true);
        etPwd.setHintTextColor(Color.parseColor("#a9a9a9"));
        InputFilter[] filters = new InputFilter[1];
        // LengthFilter caps the text at 16 characters: a 17th typed character is dropped, and
        // pasting 20 characters keeps only the first 16.
        filters[0]= new InputFilter.LengthFilter(16);
        etPwd.setFilters(filters);
        // Setting a key listener replaces the field's default key handling, so which keys are
        // accepted depends on ForgetPasswordKeyListener.
        etPwd.setKeyListener(new ForgetPasswordKeyListener());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(_5, 0,0,0);
        linearLayout.addView(etPwd,layoutParam);

//##check用来显示/隐藏密码##
        RelativeLayout rlCheck = new RelativeLayout(activity);
		ResourceHelper.init(activity);
        rlCheck.setId(ResourceHelper.getResId("check"));

        // The top margin is 0 here, not 10 dip as on the rows above, so the checkbox sits right
        // under the input box.
        LinearLayout.LayoutParams lpRlCheck = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			lpRlCheck.setMargins(_35, 0, _35, 0);
		} else {
			lpRlCheck.setMargins(_10, 0, _10, 0);
		}
        llContent.addView(rlCheck, lpRlCheck);

        CheckBox cbDisplayPwd = new CheckBox(activity);
		ResourceHelper.init(activity);
        cbDisplayPwd.setId(ResourceHelper.getResId("display_pwd_check"));
        cbDisplayPwd.setTextColor(Color.parseColor("#575757"));
        cbDisplayPwd.setTextSize(16);
		ResourceHelper.init(activity);
        cbDisplayPwd.setText(ResourceHelper.getString("pay_pwd_display_text"));
        // The box starts checked; any link between it and the password field's visibility has to
        // be set up by code that looks it up by display_pwd_check.
        cbDisplayPwd.setChecked(true);

        RelativeLayout.LayoutParams lpDisplayPwd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpDisplayPwd.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rlCheck.addView(cbDisplayPwd, lpDisplayPwd);
        // This block is added straight to the root and placed below the scroll view, so the button
        // and contact lines do not scroll with the content.
        RelativeLayout bottom = new RelativeLayout(activity);
        RelativeLayout.LayoutParams lpBottom = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpBottom.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		ResourceHelper.init(activity);
        lpBottom.addRule(RelativeLayout.BELOW, ResourceHelper.getResId("scrollView"));
        rlMain.addView(bottom, lpBottom);
        final Button btnSubmit = new Button(activity);
		ResourceHelper.init(activity);
        btnSubmit.setId(ResourceHelper.getResId("submit"));
        btnSubmit.setTextSize(20);
		ResourceHelper.init(activity);
        btnSubmit.setText(ResourceHelper.getString("pay_Retrieve_50"));
        btnSubmit.setTextColor(Color.parseColor("#cc6600"));
        int _7 = DensityUtils.dipToPx(7, activity);
        // _2 is a small bottom gap used under the button and the contact lines.
        int _2 = DensityUtils.dipToPx(2, activity);
        btnSubmit.setPadding(_7, _7, _7, _7);
        btnSubmit.setBackgroundDrawable(ButtonDrawables.getButtonBackground(activity));
        RelativeLayout.LayoutParams lpSubmit = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Wide mode uses a 2 dip bottom margin under the button, while narrow mode uses 10 dip.
		if(AppConfig.useWideMargins) {
			lpSubmit.setMargins(_35, 0, _35, _2);
		} else {
			lpSubmit.setMargins(_10, 0, _10, _10);
		}
        bottom.addView(btnSubmit, lpSubmit);

//##客服电话##
        TextView tvContact = new TextView(activity);
		ResourceHelper.init(activity);
        // Laid out BELOW submit, so it always follows the button; the email and phone rows below
        // hang off this id.
        tvContact.setId(ResourceHelper.getResId("contact"));
		ResourceHelper.init(activity);
        tvContact.setText(ResourceHelper.getString("pay_contact_warn_50"));
        tvContact.setTextSize(17);
        tvContact.setTextColor(Color.parseColor("#575757"));

        RelativeLayout.LayoutParams lpContact = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			lpContact.setMargins(_35, 0, _35, _2);
		} else {
			lpContact.setMargins(_10, 0, _10, _2);
		}
		ResourceHelper.init(activity);
        lpContact.addRule(RelativeLayout.BELOW, ResourceHelper.getResId("submit"));
        bottom.addView(tvContact, lpContact);

        TextView tvEmailWarn = new TextView(activity);
		ResourceHelper.init(activity);
        // The email label wraps its content, so the email value placed RIGHT_OF it starts exactly
        // where the label text ends.
        tvEmailWarn.setId(ResourceHelper.getResId("email_warn"));
		ResourceHelper.init(activity);
        tvEmailWarn.setText(ResourceHelper.getString("pay_email_warn_50"));
        tvEmailWarn.setTextSize(16);
        tvEmailWarn.setTextColor(Color.parseColor("#a9a9a9"));

        RelativeLayout.LayoutParams lpEmailWarn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			lpEmailWarn.setMargins(_35, 0, _5, _2);
		} else {
			lpEmailWarn.setMargins(_10, 0, _5, _2);
		}
		ResourceHelper.init(activity);
        lpEmailWarn.addRule(RelativeLayout.BELOW, ResourceHelper.getResId("contact"));
        bottom.addView(tvEmailWarn, lpEmailWarn);

        TextView tvEmailWarn2 = new TextView(activity);
		ResourceHelper.init(activity);
        tvEmailWarn2.setId(ResourceHelper.getResId("email"));
		ResourceHelper.init(activity);
        tvEmailWarn2.setText(ResourceHelper.getString("pay_email_default_warn_50"));
        tvEmailWarn2.setTextSize(16);
        tvEmailWarn2.setTextColor(Color.parseColor("#a9a9a9"));

        RelativeLayout.LayoutParams lpEmailWarn2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only a 5 dip left gap is needed because the label to the left already carries the side
        // margin.
        lpEmailWarn2.setMargins(_5, 0, 0, _2);
		ResourceHelper.init(activity);
        lpEmailWarn2.addRule(RelativeLayout.BELOW, ResourceHelper.getResId("contact"));
		ResourceHelper.init(activity);
        lpEmailWarn2.addRule(RelativeLayout.RIGHT_OF, ResourceHelper.getResId("email_warn"));
        bottom.addView(tvEmailWarn2, lpEmailWarn2);

        TextView tvPhoneWarn = new TextView(activity);
		ResourceHelper.init(activity);
        tvPhoneWarn.setId(ResourceHelper.getResId("phone_warn"));
		ResourceHelper.init(activity);
        tvPhoneWarn.setText(ResourceHelper.getString("pay_phone_warn_50"));
        tvPhoneWarn.setTextSize(16);
        tvPhoneWarn.setTextColor(Color.parseColor("#a9a9a9"));

        RelativeLayout.LayoutParams lpPhoneWarn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(AppConfig.useWideMargins) {
			lpPhoneWarn.setMargins(_35, 0, _5, _2);
		} else {
			lpPhoneWarn.setMargins(_10, 0, _5,_2);
		}
		ResourceHelper.init(activity);
        // The phone row sits below the email label, not below the email value, so the two rows
        // share the label column as their vertical guide.
        lpPhoneWarn.addRule(RelativeLayout.BELOW, ResourceHelper.getResId("email_warn"));
        bottom.addView(tvPhoneWarn, lpPhoneWarn);

        TextView tvContactNum = new TextView(activity);
		ResourceHelper.init(activity);
        tvContactNum.setId(ResourceHelper.getResId("phone"));
		ResourceHelper.init(activity);
        tvContactNum.setText(ResourceHelper.getString("pay_phone_default_warn_50"));
        tvContactNum.setTextSize(16);
        tvContactNum.setTextColor(Color.parseColor("#a9a9a9"));
        // The link colour only shows on link spans inside the text, if the string has any; plain
        // text keeps the #a9a9a9 colour.
        tvContactNum.setClickable(true);
        tvContactNum.setLinkTextColor(Color.parseColor("#0066cc"));

        RelativeLayout.LayoutParams lpContactNum = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpContactNum.setMargins(_5, 0, 0, 0);
		ResourceHelper.init(activity);
        lpContactNum.addRule(RelativeLayout.BELOW, ResourceHelper.getResId("email_warn"));
		ResourceHelper.init(activity);
        // With BELOW email_warn and RIGHT_OF phone_warn, the number sits beside its label on the
        // same row.
        lpContactNum.addRule(RelativeLayout.RIGHT_OF, ResourceHelper.getResId("phone_warn"));
        bottom.addView(tvContactNum, lpContactNum);
//##以上为客服电话##
        return rlMain;
    }
}
