package com.obtatec.account.sdk.itf;

import android.graphics.Bitmap;

// The account app's bound service (com.obtatec.account / com.evbeto.account); the tasks under
// itf/task bind to it with this interface's name as the action, in the account app's package.
interface IGNAccountInterface {
    Map getLastLoginedInfo();

    Map getBIInfo(String appId);

    boolean isAccountLoginByAppid(String appId);

    Bitmap getCurrentPortrait2();

    boolean setProfileInfo(String key, String value, String fim, String fam, String rem, String nim,
            int gnd, String bid, String csl, String phm, String qq, String adr, String loc,
            String job, String edu);
}
