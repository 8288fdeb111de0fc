/*
 * Plain holder of one account row, with a getter and a setter per field and no logic; nothing is
 * checked or converted on the way in or out.
 */
package com.obtatec.account.sdk.itf.vo;

public class AccountInfoMainRowEntity {

    private String u;
    private String tn;
    /**
     * Boxed, unlike sty, ul and fl, so an unset host stays null and getHost can return null.
     * Unboxing it into an int would then throw, while the int fields default to 0.
     */
    private Integer host;
    private String na;
    private int sty;
    private String ptr;
    private int ul;
    private String pk;
    private int fl;
    private String e;
    private String p;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public Integer getHost() {
        return host;
    }

    public void setHost(Integer host) {
        this.host = host;
    }

    public String getNa() {
        return na;
    }

    public void setNa(String na) {
        this.na = na;
    }

    public int getSty() {
        return sty;
    }

    public void setSty(int sty) {
        this.sty = sty;
    }

    public String getPtr() {
        return ptr;
    }

    public void setPtr(String ptr) {
        this.ptr = ptr;
    }

    public int getUl() {
        return ul;
    }

    public void setUl(int ul) {
        this.ul = ul;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public int getFl() {
        return fl;
    }

    public void setFl(int fl) {
        this.fl = fl;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
