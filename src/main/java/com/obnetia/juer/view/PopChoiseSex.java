/*
 * Builds a full-width bottom popup with a NumberPicker that shows two labels for the two sexes;
 * the picker value is the index into the label array, starting at 0. The constructor wires confirm
 * and cancel to one caller listener and tags the confirm view with the picker. The listener reads
 * getValue(): 0 for the first label and 1 for the second. showBototomPop anchors it at the bottom
 * of the activity's decor view.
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
 * 选择性别的pop
 * 0-nv
 * 1-nan
 */
public class PopChoiseSex extends PopupWindow {
    private final Activity context;
    private final View contentView;
    TextView confirmText;


    public PopChoiseSex(Activity context, View.OnClickListener listenner) {
        this.context = context;
        // Array order defines the numeric value: index 0 is shown for value 0 and index 1 for
        // value 1, matching the class comment.
        String[] sexs = { "女" , "男"};

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_choisesex, null);
        NumberPicker pickerSex = (NumberPicker) contentView.findViewById(R.id.numberPicker3);
        setNumberPickerDividerColor(context, pickerSex);
        // Displayed values go in before the range; the array must have at least max - min + 1
        // entries, here 2 for the range 0..1.
        pickerSex.setDisplayedValues(sexs);
        pickerSex.setMinValue(0);
        // Derived from the array, so length 2 gives max 1; adding a label would widen the range
        // automatically.
        pickerSex.setMaxValue(sexs.length-1);
        pickerSex.setValue(0);
        confirmText = (TextView) contentView.findViewById(R.id.tv_confirm_sex);
        confirmText.setOnClickListener(listenner);
        // Lets the shared listener fetch the picker from the clicked confirm view and read the
        // selected index.
        confirmText.setTag(pickerSex);

        contentView.findViewById(R.id.tv_cancel_sex).setOnClickListener(listenner);

        setContentView(contentView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);


    }



    /**
     * Blocks focus on the inner text field, then swaps the private mSelectionDivider drawable via
     * reflection for a list_divider colour. It does nothing if the field is absent, and errors are
     * only printed.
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
                break;
            }
        }
    }

    public void showBototomPop() {
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

}
