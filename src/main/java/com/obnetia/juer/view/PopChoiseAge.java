/*
 * Builds a full-width popup that slides up from the bottom with a NumberPicker for ages 1 to 50,
 * starting at 25. The constructor inflates the layout, sets up the picker and routes both the
 * confirm and the cancel click to the caller's single listener. The confirm view carries the
 * picker as its tag, so the listener can read the chosen value from the view it receives.
 * showBototomPop anchors the window to the bottom of the activity's decor view, so the activity
 * must have a window when it is called.
 */
package com.obnetia.juer.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnetia.juer.R;

import java.lang.reflect.Field;

/**
 * 选择年龄的pop 1-50
 */
public class PopChoiseAge extends PopupWindow {
    private final Activity context;
    private final View contentView;
    TextView confirmText;


    public PopChoiseAge(Activity context, View.OnClickListener listenner) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_choisetime, null);
        NumberPicker pickerAge = (NumberPicker) contentView.findViewById(R.id.numberPicker2);
        setNumberPickerDividerColor(context, pickerAge);

        // Max is set before min so that min never exceeds max while the range is applied; the
        // result is 1..50 with 25 preselected.
        pickerAge.setMaxValue(50);
        pickerAge.setMinValue(1);
        pickerAge.setValue(25);
        confirmText = (TextView) contentView.findViewById(R.id.tv_confirm_age);
        confirmText.setOnClickListener(listenner);
        // The shared listener gets only the clicked view, so the picker is stored here; it can
        // call getValue() on it, for example 25 if the user does not scroll. The cancel view gets
        // no tag.
        confirmText.setTag(pickerAge);
        contentView.findViewById(R.id.tv_cancel_age).setOnClickListener(listenner);

        setContentView(contentView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // 0xb0000000 is black with alpha 0xb0 (176 of 255), giving a translucent dark backdrop
        // behind the sheet.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);


    }



    /**
     * Blocking descendant focus keeps the picker's inner text field from taking focus, so the
     * value cannot be typed in. The loop then looks up the private field named mSelectionDivider
     * by reflection and replaces its drawable with a ColorDrawable in list_divider. If no field
     * has that name, nothing changes. Errors are printed and swallowed, so the picker keeps its
     * default divider.
     */
    public void setNumberPickerDividerColor(Context context, NumberPicker numberPicker) {
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.list_divider));

                    pf.set(numberPicker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first field with that name; the others are not scanned.
                break;
            }
        }
    }

    public void showBototomPop() {
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

}
