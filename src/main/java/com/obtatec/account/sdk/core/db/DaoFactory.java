/*
 * Hands callers the account dao as an interface, building a fresh implementation on every call so
 * no dao object is shared.
 */
package com.obtatec.account.sdk.core.db;

import com.obtatec.account.sdk.core.db.accountinfo.AccountInfoDaoMainImpl;
import com.obtatec.account.sdk.core.db.accountinfo.AccountInfoMainDao;

public class DaoFactory {

    /** A new dao over DatabaseHelper's one open database of the running application. */
    public static AccountInfoMainDao getAccountInfoMainDao() {
        return new AccountInfoDaoMainImpl();
    }
}
