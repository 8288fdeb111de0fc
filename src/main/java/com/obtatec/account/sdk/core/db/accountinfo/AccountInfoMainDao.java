/*
 * Declares the store operations over host accounts, sns bindings and players that DaoFactory hands
 * out. Rows are addressed by user id, optionally narrowed by a host flag or an application id, or
 * found by tn.
 */
package com.obtatec.account.sdk.core.db.accountinfo;

import com.obtatec.account.sdk.core.db.accountinfo.vo.PlayerInfoRowEntity;
import com.obtatec.account.sdk.core.db.accountinfo.vo.SnsInfoRowEntity;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;

import java.util.List;

public interface AccountInfoMainDao {

    /**
     * CommandManager calls this after each successful login, with u, tn, the encoded pk, na and
     * the host flag (1 or 0) set.
     */
    void persistAccountHostInfoToDB(AccountInfoMainRowEntity item);

    void persistAccountSnsInfoRowEntityToDB(SnsInfoRowEntity item);

    AccountInfoMainRowEntity getMainAccountHostInfo();

    List<SnsInfoRowEntity> getAccountSnsInfos(String userId);

    AccountInfoMainRowEntity getAccountHostInfo(String userId, int host);

    List<AccountInfoMainRowEntity> getAccountHostInfos();

    void clearAll();

    void deleteAcocuntInfo(String userId, int host);

    void deletePlayerInfo(String userId, String applicationId);

    void deleteAcocuntInfo(String userId);

    AccountInfoMainRowEntity getAccountHostInfo(String userId);

    AccountInfoMainRowEntity getAccountHostInfoByTn(String tn);

    /**
     * Varargs, so one call can save several players; CommandManager passes one per login.
     */
    void persistAccountPlayerInfoRowEntityToDB(PlayerInfoRowEntity... items);

    List<PlayerInfoRowEntity> getPlayerInfos(String appId);

    PlayerInfoRowEntity getPlayerInfo(String userId, String appId);

    PlayerInfoRowEntity getLastPlayerInfo(String appId);

    void deletePlayerInfo(String applicationId);

    PlayerInfoRowEntity getLastPlayerInfo();

    boolean isPlayerInfoExist(String userId);
}
