/*
 * Request object that overwrites the base constructor's defaults with the given u and pk, so the
 * MAC is computed with the pass key passed in. ch goes into the JSON body alongside a, u and pk.
 */
package com.obtatec.account.sdk.core.vo.httpParVo.macVerify;

import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.google.gson.annotations.Expose;

/**
 * Logs in again with a stored account: u and the plain pass key.
 */
public class GSPAutoLoginHttpParVo extends BaseMacVerifyHttpParVo {
    private static final long serialVersionUID = 2650838541186462716L;
    @Expose
    private String ch;

    public GSPAutoLoginHttpParVo(String a, String u, String pk, String ch) {
        this.a = a;
        this.u = u;
        this.pk = pk;
        this.ch = ch;
    }

    @Override
    public String getUrl() {
        return AccountConstants.URL.GSP_AUTO_LOGIN_URL;
    }
}
