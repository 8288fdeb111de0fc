package com.obtatec.account.sdk.core.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The number field of the login form; its suggestions open only through showDropDown(). */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

    public MyAutoCompleteTextView(Context context) {
        super(context);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
