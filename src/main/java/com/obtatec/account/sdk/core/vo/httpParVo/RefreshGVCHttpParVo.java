/*
 * Request object with one exposed field, vty, sent as the JSON body to REFRESH_GVC_URL. It adds no
 * headers or prepare steps of its own.
 */
package com.obtatec.account.sdk.core.vo.httpParVo;

import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.google.gson.annotations.Expose;

/**
 * Asks for a new verification-code picture of type vty.
 */
public class RefreshGVCHttpParVo extends BaseHttpParVo {
    private static final long serialVersionUID = 3036528911574745250L;
    @Expose
    private String vty;

    public RefreshGVCHttpParVo(String vty) {
        this.vty = vty;
    }

    @Override
    public String getUrl() {
        return AccountConstants.URL.REFRESH_GVC_URL;
    }
}
