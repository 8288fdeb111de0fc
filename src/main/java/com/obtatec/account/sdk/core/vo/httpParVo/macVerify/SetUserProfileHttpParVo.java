/*
 * Request object that copies every field of an Md into its own exposed fields at construction, so
 * later changes to the Md are not sent. The base class signs it with the logged-in user's u and pk
 * unless these are changed.
 */
package com.obtatec.account.sdk.core.vo.httpParVo.macVerify;

import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.obtatec.account.sdk.itf.vo.Md;
import com.google.gson.annotations.Expose;

/**
 * Changes the logged-in user's profile: key and value plus the fields of an Md.
 */
public class SetUserProfileHttpParVo extends BaseMacVerifyHttpParVo {
    private static final long serialVersionUID = 7716287342466581457L;
    @Expose
    private String key;
    @Expose
    private String value;
    @Expose
    private String fim, fam, rem, nim, bid, csl, phm, qq, adr, loc, job, edu;
    /**
     * Boxed so that an Md whose gender is null keeps it null here instead of turning it into 0.
     */
    @Expose
    private Integer gnd;

    /**
     * md must not be null, since every one of its getters is called here.
     */
    public SetUserProfileHttpParVo(String key, String value, Md md) {
        this.key = key;
        this.value = value;
        fim = md.getFim();
        fam = md.getFam();
        rem = md.getRem();
        nim = md.getNim();
        gnd = md.getGnd();
        bid = md.getBid();
        csl = md.getCsl();
        phm = md.getPhm();
        qq = md.getQq();
        adr = md.getAdr();
        loc = md.getLoc();
        job = md.getJob();
        edu = md.getEdu();
    }

    @Override
    public String getUrl() {
        return AccountConstants.URL.SET_USER_PROFILE_URL;
    }
}
