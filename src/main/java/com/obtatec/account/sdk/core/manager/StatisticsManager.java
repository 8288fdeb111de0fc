/*
 * Turns each counted event into a preferences key made of the event name plus the app id, and
 * hands it to DataStatisticsUtils together with the SDK's preferences. For example, a login click
 * for app id A1 records under stat_click_login_A1.
 */
package com.obtatec.account.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.account.sdk.core.DataStatisticsUtils;
import com.obtatec.account.sdk.core.GNAccountSDKApplication;

/** Counts page views and clicks per app id in the SDK's SharedPreferences. */
public class StatisticsManager {

    /**
     * Built eagerly at class load; the manager holds no state, so one shared instance serves all
     * callers.
     */
    private static final StatisticsManager instance = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return instance;
    }

    public void addStatisticsByAuthorizationPage(String appId) {
        record("stat_authorization_page_" + appId);
    }

    public void addStatisticsByChangeAccountPage(String appId) {
        record("stat_change_account_page_" + appId);
    }

    public void clickLoginButon(String appId) {
        record("stat_click_login_" + appId);
    }

    public void clickOneKeyRegister(String appId) {
        record("stat_click_one_key_register_" + appId);
    }

    private void record(String key) {
        GNAccountSDKApplication app = GNAccountSDKApplication.getInstance();
        // The preferences are fetched again on every record, from the file named by getSpName, in
        // private mode.
        SharedPreferences sp = app.getContext().getSharedPreferences(app.getSpName(), Context.MODE_PRIVATE);
        DataStatisticsUtils.record(sp, key);
    }
}
