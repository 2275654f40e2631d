package com.neusoft.commpay.base.ui.activity;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * SDK页面基类: onCreate sets the content and then calls initView, initData, initEvent in that order.
 */
public abstract class SiActivity extends Activity {

    /**
     * 查找控件
     */
    public abstract void initView();

    /**
     * 加载数据
     */
    public abstract void initData();

    /**
     * 绑定事件
     */
    public abstract void initEvent();

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The action bar's home (up) button goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
