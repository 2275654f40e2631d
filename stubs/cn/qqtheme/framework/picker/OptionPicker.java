/*
 * Stand-in for AndroidPicker's cn.qqtheme.framework.picker.OptionPicker (served by no registry): one
 * wheel of text items; confirm hands the picked index and item to the OnOptionPickListener (see
 * WheelPicker). With no items, confirm picks nothing.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

public class OptionPicker extends WheelPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    protected String[] items;
    private int selectedIndex;
    private OnOptionPickListener onOptionPickListener;
    private android.widget.NumberPicker wheel;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items != null ? items : new String[0];
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        onOptionPickListener = listener;
    }

    /**
     * The text the wheel shows for an item.
     */
    protected String label(String item) {
        return item;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel = addWheel(row);
        String[] labels = new String[Math.max(1, items.length)];
        labels[0] = "";
        for (int i = 0; i < items.length; i++) {
            labels[i] = label(items[i]);
        }
        setLabels(wheel, labels, selectedIndex);
    }

    @Override
    protected void onConfirm() {
        if (items.length > 0 && onOptionPickListener != null) {
            int index = wheel.getValue();
            onOptionPickListener.onOptionPicked(index, items[index]);
        }
    }
}
