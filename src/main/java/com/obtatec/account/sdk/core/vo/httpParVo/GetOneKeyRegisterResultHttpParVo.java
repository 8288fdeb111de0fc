/*
 * Request object whose two exposed fields, code and flag, form the JSON body. setCode can replace
 * code after construction, while flag stays as it was given.
 */
package com.obtatec.account.sdk.core.vo.httpParVo;

import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.google.gson.annotations.Expose;

/**
 * Asks for the result of a one-key registration by the code the registration SMS carried.
 */
public class GetOneKeyRegisterResultHttpParVo extends BaseHttpParVo {
    private static final long serialVersionUID = -8529517190400916473L;
    @Expose
    private String code;
    @Expose
    private boolean flag;

    public GetOneKeyRegisterResultHttpParVo(String code, boolean flag) {
        this.code = code;
        this.flag = flag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getUrl() {
        return AccountConstants.URL.GET_ONE_KEY_REGISTER_RESULT_URL;
    }
}
