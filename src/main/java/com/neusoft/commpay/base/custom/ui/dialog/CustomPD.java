package com.neusoft.commpay.base.custom.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待进度框: a spinner with a loading text that the back key does not close.
 */
public class CustomPD extends ProgressDialog {

    public CustomPD(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage("加载中...");
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
