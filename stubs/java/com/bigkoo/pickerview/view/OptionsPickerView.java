// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView 4.1.x): a linked three-level
// option picker. Three NumberPicker columns; changing a column refills the ones to its right. Items
// are shown by toString().
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Builds its columns from platform NumberPickers instead of the library's WheelViews, so item
 * colour and size take effect only from API 29 on, and items are always shown through toString(),
 * even those that supply their own picker text, which the library would use.
 */
public class OptionsPickerView<T> {

    private final NumberPicker picker1;
    private final NumberPicker picker2;
    private final NumberPicker picker3;
    private final PickerDialog dialog;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private int option1;
    private int option2;
    private int option3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             Integer textColor, int textSizeSp) {
        LinearLayout columns = new LinearLayout(context);
        picker1 = newColumn(context, columns, textColor, textSizeSp);
        picker2 = newColumn(context, columns, textColor, textSizeSp);
        picker3 = newColumn(context, columns, textColor, textSizeSp);
        picker1.setOnValueChangedListener((p, oldVal, newVal) -> {
            fillColumn2(newVal, 0);
            fillColumn3(newVal, picker2.getValue(), 0);
        });
        picker2.setOnValueChangedListener((p, oldVal, newVal) -> fillColumn3(picker1.getValue(), newVal, 0));
        dialog = new PickerDialog(context, title, columns, v -> {
            if (listener != null) {
                listener.onOptionsSelect(picker1.getValue(), picker2.getValue(), picker3.getValue(), v);
            }
        });
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        refill();
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        refill();
    }

    public void show() {
        dialog.show();
    }

    private void refill() {
        fill(picker1, options1Items, option1);
        fillColumn2(picker1.getValue(), option2);
        fillColumn3(picker1.getValue(), picker2.getValue(), option3);
    }

    private void fillColumn2(int index1, int selected) {
        fill(picker2, childAt(options2Items, index1), selected);
    }

    private void fillColumn3(int index1, int index2, int selected) {
        fill(picker3, childAt(childAt(options3Items, index1), index2), selected);
    }

    private static <E> E childAt(List<E> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    private static void fill(NumberPicker picker, List<?> items, int selected) {
        int size = items == null ? 0 : items.size();
        String[] names = new String[Math.max(size, 1)];
        names[0] = "";
        for (int i = 0; i < size; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(selected >= 0 && selected < names.length ? selected : 0);
        picker.setVisibility(items == null ? View.GONE : View.VISIBLE);
    }

    private static NumberPicker newColumn(Context context, LinearLayout parent, Integer textColor, int textSizeSp) {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Colour and size of the items can be set on the platform picker from API 29 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (textColor != null) {
                picker.setTextColor(textColor);
            }
            if (textSizeSp > 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                        context.getResources().getDisplayMetrics()));
            }
        }
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
