/*
 * Request object whose seven exposed fields, all set once in the constructor, form the JSON body.
 * Only a and tn have getters. Unlike the MAC-verified requests, it adds no Authorization header.
 */
package com.obtatec.account.sdk.core.vo.httpParVo.base64Verify;

import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.obtatec.account.sdk.core.vo.httpParVo.BaseHttpParVo;
import com.google.gson.annotations.Expose;

/**
 * Logs in by number and password; vid, vty and vc carry the verification code when one was asked
 * for.
 */
public class GSPLoginHttpParVo extends BaseHttpParVo {
    private static final long serialVersionUID = -1588209874626372207L;
    @Expose
    private String a;
    @Expose
    private String vid;
    @Expose
    private String vty;
    @Expose
    private String vc;
    @Expose
    private String p;
    @Expose
    private String tn;
    @Expose
    private String ch;

    /**
     * Arguments map one to one onto the fields in declaration order, so a caller that swaps two
     * strings sends them under the wrong keys.
     */
    public GSPLoginHttpParVo(String a, String vid, String vty, String vc, String p, String tn, String ch) {
        this.a = a;
        this.vid = vid;
        this.vty = vty;
        this.vc = vc;
        this.p = p;
        this.tn = tn;
        this.ch = ch;
    }

    public String getA() {
        return a;
    }

    public String getTn() {
        return tn;
    }

    @Override
    public String getUrl() {
        return AccountConstants.URL.GSP_LOGIN_URL;
    }
}
