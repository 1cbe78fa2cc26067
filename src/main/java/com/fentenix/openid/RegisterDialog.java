/*
 * Builds a non-cancellable registration dialog from a generated layout and finds the title,
 * message, name, password, show-password and agreement views by id. The buttons, fields and flags
 * are public so that the click listeners, which each receive this dialog, can read and toggle
 * them. readAgreementText loads the agreement asset by one of two routes depending on the publish
 * mode.
 */
package com.fentenix.openid;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.PublishMode;
import com.fentenix.openid.ui.Pay_register_dlg;
import com.fentenix.openid.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.Id_List;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.ResourceHelper;
import com.fentenix.pay.mobile.iapppaysecservice.ui.AssetHelper;
import com.fentenix.pay.mobile.iapppaysecservice.ui.PayDialog;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 注册对话框
 *
 */
public class RegisterDialog
{
    private PayDialog dialog;
    public Activity activity;
    private View titleBar;
    private TextView titleText;
    private TextView messageText;
    public Button registerBtn;
    public Button cancelBtn;
    public EditText userNameET;
    public EditText userPwdET;
    public Button showPwdCheckBox;
    private TextView showPwdText;
    public Button agreementCheckBox;
    private TextView treatyText;
    /**
     * The agreement starts as accepted and the password starts hidden. The listeners flip these
     * flags.
     */
    public boolean isAgreement = true;
    public boolean isShowPwd = false;
   // 显示密码
    public View.OnClickListener pwdCheckBox = new ShowPwdClickListener(
            this);

    // 同意协议点击事件
    public View.OnClickListener agreementListener = new AgreementClickListener(
            this);
    public boolean isAgreementClick = true;

    //用户协议的点击事件
    public View.OnClickListener treatyListener = new TreatyClickListener(
            this);

    /**
     * 中心对话框包含2个按钮,确定和取消按钮
     */
    public RegisterDialog(Activity activity)
    {
        dialog = new PayDialog(activity);
        this.activity = activity;
        View view = Pay_register_dlg.getView(activity);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        titleBar = dialog.findViewById(Id_List.titlebar);
        // The title view is looked up inside the title bar rather than the whole dialog.
        titleText = (TextView)titleBar.findViewById(Id_List.t_title);
        ResourceHelper.getInstance(activity);
        // The message view is resolved by resource name through ResourceHelper, which is first
        // obtained for this activity on the line above.
        messageText = (TextView)dialog.findViewById(ResourceHelper.getId("dlg_tv"));
        registerBtn = (Button)dialog.findViewById(Id_List.btn1);
        registerBtn.setEnabled(true);
        cancelBtn = (Button)dialog.findViewById(Id_List.t_close);
        userNameET = (EditText)dialog.findViewById(Id_List.userNameET);
        userPwdET = (EditText)dialog.findViewById(Id_List.userPwdET);

        showPwdCheckBox = (Button)dialog.findViewById(Id_List.showPwdCheckBox);
        // The same listener is set on the check button and its label, so clicking either toggles
        // the password display.
        showPwdCheckBox.setOnClickListener(pwdCheckBox);
        showPwdText = (TextView)dialog.findViewById(Id_List.showPwdText);
        showPwdText.setOnClickListener(pwdCheckBox);

        treatyText = (TextView)dialog.findViewById(Id_List.agreementTextView);
        treatyText.setOnClickListener(treatyListener);

        //是否同意用户协议
        agreementCheckBox = (Button)dialog.findViewById(Id_List.agreementCheckBox);
        agreementCheckBox.setClickable(true);
        agreementCheckBox.setOnClickListener(agreementListener);
        titleText.setText("提示");
    }

    /**
     * 读协议文件
     */
    final String readAgreementText()
    {
        // Returns "" if reading fails. In debug mode the whole asset is read in one call into a
        // buffer sized by available() and decoded as UTF-8, and any exception is swallowed.
        // Otherwise AssetHelper reads the text.
        String strData = "";
        if (PublishMode.DEBUG_MODE)
        {
            try (InputStream in = activity.getResources().getAssets().open("aibei.txt"))
            {
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                LogUtil.e("res:"+strData);
                strData = EncodingUtils.getString(buffer, "UTF-8");
            } catch (Exception e)
            {
            }
        } else
        {
            strData = AssetHelper.getInstance(activity)
                    .readText("aibei.txt");
        }

        return strData;
    }

    /**
     * 关闭对话框
     *
     */
    public void dismiss()
    {
        // Only dismisses while showing, so repeated calls do nothing.
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * 获取对话框
     */
    public PayDialog getDialog()
    {
        return dialog;
    }

    /**
     * 设置对话框内容
     */
    public RegisterDialog setMessage(String message)
    {
        // Returns this so setTitle and setMessage can be chained.
        messageText.setText(message);
        return this;
    }

    /**
     * 设置对话框标题
     */
    public RegisterDialog setTitle(String title)
    {
        titleText.setText(title);
        return this;
    }

    /**
     * 显示对话框
     *
     */
    public void show()
    {
        dialog.show();
    }

}
