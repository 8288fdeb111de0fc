/*
 * A plain mutable player row: user u, application a, pid and na, all filled by CommandManager
 * after a login from the reply and the request.
 */
package com.obtatec.account.sdk.core.db.accountinfo.vo;

public class PlayerInfoRowEntity {

    private String u;
    private String a;
    private String pid;
    private String na;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getNa() {
        return na;
    }

    public void setNa(String na) {
        this.na = na;
    }
}
