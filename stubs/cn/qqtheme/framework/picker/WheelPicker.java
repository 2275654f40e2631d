/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework.picker, served by no registry): the common part of
 * the small working replacement. A picker is a dialog of android.widget.NumberPicker wheels; its
 * confirm button hands the picked values to the picker's pick listener, and its cancel button (or
 * dismissing the dialog) calls the OnCancelPickListener. Values are text as the pickers format them
 * (months, days, hours and minutes as two digits). In a test: the dialog is
 * ShadowAlertDialog.getLatestAlertDialog(); its wheels are the NumberPickers in its view, and
 * getButton(DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE).performClick() confirms / cancels.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Locale;

public abstract class WheelPicker {

    public interface OnCancelPickListener {
        void onCancelClick();
    }

    protected final Activity activity;
    private int gravity = Gravity.BOTTOM;
    private int textSize;
    private OnCancelPickListener onCancelPickListener;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Text size of the wheels, in sp (applied where the platform's NumberPicker allows it, API 29+).
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Items shown either side of the selected one: a NumberPicker always shows one, so this is kept
     * for the callers only.
     */
    public void setOffset(int offset) {
    }

    /**
     * The line above the buttons: the dialog has none.
     */
    public void setTopLineVisible(boolean topLineVisible) {
    }

    public void setOnCancelPickListener(OnCancelPickListener listener) {
        onCancelPickListener = listener;
    }

    /**
     * Adds this picker's wheels to the dialog's row.
     */
    protected abstract void addWheels(LinearLayout row);

    /**
     * Hands the picked values to the pick listener.
     */
    protected abstract void onConfirm();

    public void show() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        addWheels(row);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(row)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .create();
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    private void cancel() {
        if (onCancelPickListener != null) {
            onCancelPickListener.onCancelClick();
        }
    }

    protected android.widget.NumberPicker addWheel(LinearLayout row) {
        android.widget.NumberPicker wheel = new android.widget.NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        if (textSize > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }
        row.addView(wheel);
        return wheel;
    }

    /**
     * Shows labels on the wheel with labels[selected] selected (clamped to the labels).
     */
    protected static void setLabels(android.widget.NumberPicker wheel, String[] labels, int selected) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
    }

    /**
     * The number the wheel shows as selected.
     */
    protected static int picked(android.widget.NumberPicker wheel) {
        return Integer.parseInt(wheel.getDisplayedValues()[wheel.getValue()]);
    }

    /**
     * from..to as text of at least digits digits.
     */
    protected static String[] numbers(int from, int to, int digits) {
        String[] labels = new String[Math.max(1, to - from + 1)];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = format(from + i, digits);
        }
        return labels;
    }

    protected static String format(int value, int digits) {
        return String.format(Locale.US, "%0" + digits + "d", value);
    }

    protected static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
