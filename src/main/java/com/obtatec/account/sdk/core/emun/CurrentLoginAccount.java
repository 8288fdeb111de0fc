/*
 * Account kinds for the session; saveLogin in CommandManager always records GIONEE.
 */
package com.obtatec.account.sdk.core.emun;

public enum CurrentLoginAccount {
    GIONEE, QQ, WEIBO
}
