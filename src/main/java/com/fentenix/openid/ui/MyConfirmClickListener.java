/*
 * Forwards each click to onDlgClick with the stored dialog, ignoring the view. With no constructor
 * taking a dialog, the dialog stays null until setDialog is called.
 */
package com.fentenix.openid.ui;

import android.view.View;

import com.fentenix.pay.mobile.iapppaysecservice.ui.CustomDialog;

/**
 * 带dialog按钮点击事件
 */
public abstract class MyConfirmClickListener implements IclickListener {
    private CustomDialog dialog;

    public abstract void onDlgClick(CustomDialog dialog);

    @Override
    public void onClick(View v) {
        onDlgClick(dialog);
    }

    public void setDialog(CustomDialog dialog){
        this.dialog = dialog;
    }
}
