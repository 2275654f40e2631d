package com.neusoft.commpay.base.custom.actionbar;

import android.app.ActionBar;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * SDK页面的ActionBar样式, on the framework ActionBar (a theme without one gives null and nothing is set).
 */
public class SiActionBar {
    private SiActionBar(){}

    /**
     * Title with the home (up) button, which the SiActivity turns into back, and a text button on the right
     * whose click goes to listener (null: the text is shown only).
     */
    public static ActionBar getHomeAndTextActionBar(ActionBar actionBar, View.OnClickListener listener, String title, String rightText) {
        if (actionBar == null) {
            return null;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
        TextView right = new TextView(actionBar.getThemedContext());
        right.setText(rightText);
        right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        right.setTextColor(Color.WHITE);
        right.setGravity(Gravity.CENTER);
        int padding = (int) (12 * right.getResources().getDisplayMetrics().density);
        right.setPadding(padding, 0, padding, 0);
        right.setOnClickListener(listener);
        actionBar.setCustomView(right, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
        return actionBar;
    }

    /**
     * Title and a back button whose click goes to listener (it decides what back means, e.g. cancel and finish).
     */
    public static ActionBar getTitleAndBackActionBar(ActionBar actionBar, final View.OnClickListener listener, String title) {
        if (actionBar == null) {
            return null;
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        TextView back = new TextView(actionBar.getThemedContext());
        back.setText("\u2190  " + title);
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        back.setTextColor(Color.WHITE);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setOnClickListener(listener);
        actionBar.setCustomView(back, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
        return actionBar;
    }
}
