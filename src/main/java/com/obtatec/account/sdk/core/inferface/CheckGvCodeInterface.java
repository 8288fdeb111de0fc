/*
 * The contract for checking the verification-code field before a login request goes out, given the
 * code box's layout and its text field.
 */
package com.obtatec.account.sdk.core.inferface;

import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;

public interface CheckGvCodeInterface {
    /** Whether a login may be sent: false when the code box is shown and no code was typed. */
    boolean checkGvCode(Context context, RelativeLayout authCodeLayout, EditText authCodeEt);
}
