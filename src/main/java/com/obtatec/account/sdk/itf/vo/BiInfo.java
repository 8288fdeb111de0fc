/*
 * Holds the u value that getBiInfo copies from its map.
 */
package com.obtatec.account.sdk.itf.vo;

public class BiInfo {
    // user id
    private String u;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }
}
