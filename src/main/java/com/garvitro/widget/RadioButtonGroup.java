package com.garvitro.widget;

import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes radio buttons that sit in different parent layouts behave as one group: checking one
 * unchecks the others. Every change is passed on to the callback, if one is set.
 */
public class RadioButtonGroup implements CompoundButton.OnCheckedChangeListener {
    private final List<CompoundButton> children = new ArrayList<>();
    private CompoundButton.OnCheckedChangeListener callBack;

    public void addChild(CompoundButton button) {
        children.add(button);
        button.setOnCheckedChangeListener(this);
    }

    public void setCallBack(CompoundButton.OnCheckedChangeListener callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            for (CompoundButton child : children) {
                if (child != buttonView && child.isChecked()) {
                    child.setChecked(false);
                }
            }
        }
        if (callBack != null) {
            callBack.onCheckedChanged(buttonView, isChecked);
        }
    }
}
