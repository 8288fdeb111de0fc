/*
 * An AutoCompleteTextView subclass with only the two-argument constructor, the one layout
 * inflation calls. It cannot be created from code with just a Context.
 */
package com.obtatec.account.sdk.core.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The number field of the login form, inflated from its layout. */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
