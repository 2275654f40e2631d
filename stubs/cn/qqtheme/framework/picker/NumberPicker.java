/*
 * Stand-in for AndroidPicker's cn.qqtheme.framework.picker.NumberPicker (served by no registry): an
 * OptionPicker of the whole numbers min..max, each shown with the label after it; the picked item is
 * the number's text (see WheelPicker).
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class NumberPicker extends OptionPicker {

    private String label = "";

    public NumberPicker(Activity activity) {
        super(activity, new String[0]);
    }

    public void setRange(int min, int max) {
        items = new String[Math.max(0, max - min + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(min + i);
        }
    }

    public void setSelectedItem(int item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(String.valueOf(item))) {
                setSelectedIndex(i);
            }
        }
    }

    public void setLabel(String label) {
        this.label = label != null ? label : "";
    }

    @Override
    protected String label(String item) {
        return item + label;
    }
}
