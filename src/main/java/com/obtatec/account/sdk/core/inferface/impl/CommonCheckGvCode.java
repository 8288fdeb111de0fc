/*
 * Blocks a login while the code box is visible and empty: it moves focus to the field and shows
 * the localized error text on it. A hidden box always passes, whatever the field holds.
 */
package com.obtatec.account.sdk.core.inferface.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obtatec.account.sdk.core.inferface.CheckGvCodeInterface;
import com.obtatec.account.sdk.core.utils.ResourceUtil;

public class CommonCheckGvCode implements CheckGvCodeInterface {

    @Override
    public boolean checkGvCode(Context context, RelativeLayout authCodeLayout, EditText authCodeEt) {
        // Whitespace counts as typed, because only an empty string fails.
        if (authCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(authCodeEt.getText().toString())) {
            authCodeEt.requestFocus();
            authCodeEt.setError(context.getString(ResourceUtil.getStringId(context, "gn_account_auth_code_not_null")));
            return false;
        }
        return true;
    }
}
