/*
 * Request object for GET_TOKEN_URL. The two-argument constructor replaces u but keeps the
 * logged-in user's pass key from the base constructor; the three-argument one also replaces pk.
 * setU and setPk take effect only if called before prepare signs the request.
 */
package com.obtatec.account.sdk.core.vo.httpParVo.macVerify;

import com.obtatec.account.sdk.core.constants.AccountConstants;

/**
 * Asks for the token of app a for the account u with its plain pass key.
 */
public class GetTokenHttpParVo extends BaseMacVerifyHttpParVo {
    private static final long serialVersionUID = -3353916203394155766L;

    public GetTokenHttpParVo(String a, String u) {
        this.a = a;
        this.u = u;
    }

    public GetTokenHttpParVo(String a, String u, String pk) {
        this(a, u);
        this.pk = pk;
    }

    public void setU(String u) {
        this.u = u;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    @Override
    public String getUrl() {
        return AccountConstants.URL.GET_TOKEN_URL;
    }
}
