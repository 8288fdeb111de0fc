/*
 * Two login states; GNAccountSDKApplication starts at UNLOGIN.
 */
package com.obtatec.account.sdk.core;

public enum AccountStatus {
    UNLOGIN, LOGIN
}
