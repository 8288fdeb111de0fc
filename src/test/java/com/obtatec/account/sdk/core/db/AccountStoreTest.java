/*
 * Exercises AccountInfoMainDao directly: account rows keyed by u and host; lookups by u, host and
 * tn; SNS rows per u; and player rows per app, kept newest first. There is no setUp: each test
 * takes the DAO from DaoFactory and writes every row it reads.
 */
package com.obtatec.account.sdk.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtatec.account.sdk.core.db.accountinfo.AccountInfoMainDao;
import com.obtatec.account.sdk.core.db.accountinfo.vo.PlayerInfoRowEntity;
import com.obtatec.account.sdk.core.db.accountinfo.vo.SnsInfoRowEntity;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    private static AccountInfoMainRowEntity account(String u, String tn, int host) {
        AccountInfoMainRowEntity entity = new AccountInfoMainRowEntity();
        entity.setU(u);
        entity.setTn(tn);
        entity.setHost(host);
        // pk is derived from u, so U2 gets pk-U2 and a lookup can be traced back to the row it
        // came from.
        entity.setPk("pk-" + u);
        return entity;
    }

    private static PlayerInfoRowEntity player(String u, String appId, String pid) {
        PlayerInfoRowEntity entity = new PlayerInfoRowEntity();
        entity.setU(u);
        entity.setA(appId);
        entity.setPid(pid);
        return entity;
    }

    @Test
    public void findsAccountsByUserHostAndNumber() {
        AccountInfoMainDao dao = DaoFactory.getAccountInfoMainDao();
        dao.persistAccountHostInfoToDB(account("U1", "13800000001", 0));
        dao.persistAccountHostInfoToDB(account("U1", "13800000001", 1));
        dao.persistAccountHostInfoToDB(account("U2", "13800000002", 0));
        // the same (u, host) again is an update, not a second row
        dao.persistAccountHostInfoToDB(account("U2", "13800000003", 0));

        // Four saves give three rows, because the last save replaced (U2, 0).
        assertEquals(3, dao.getAccountHostInfos().size());
        // A lookup by u alone returns U2's only row, with the updated tn.
        assertEquals("13800000003", dao.getAccountHostInfo("U2").getTn());
        assertEquals("pk-U2", dao.getAccountHostInfo("U2", 0).getPk());
        assertEquals(Integer.valueOf(1), dao.getAccountHostInfo("U1", 1).getHost());
        assertEquals("U2", dao.getAccountHostInfoByTn("13800000003").getU());
        // A tn that is no longer stored still gives an entity, but one with a null u, not null
        // itself.
        assertNull(dao.getAccountHostInfoByTn("13800000002").getU());
        // U1 comes back as the main account; it is the only u with a host 1 row.
        assertEquals("U1", dao.getMainAccountHostInfo().getU());
    }

    @Test
    public void keepsSnsRowsAndPlayersNewestFirst() {
        AccountInfoMainDao dao = DaoFactory.getAccountInfoMainDao();
        SnsInfoRowEntity sns = new SnsInfoRowEntity();
        sns.setU("U1");
        sns.setType(2);
        sns.setNa("nick");
        dao.persistAccountSnsInfoRowEntityToDB(sns);
        List<SnsInfoRowEntity> snsInfos = dao.getAccountSnsInfos("U1");
        assertEquals(1, snsInfos.size());
        assertEquals(2, snsInfos.get(0).getType());
        assertEquals("nick", snsInfos.get(0).getNa());

        // Two players are saved in one call, and the later one, P2, counts as the newest for A1.
        dao.persistAccountPlayerInfoRowEntityToDB(player("U1", "A1", "P1"), player("U2", "A1", "P2"));
        dao.persistAccountPlayerInfoRowEntityToDB(player("U1", "A2", "P3"));
        assertEquals("P2", dao.getLastPlayerInfo("A1").getPid());
        // Without an app id, the newest player over all apps is returned: P3, the one saved last.
        assertEquals("P3", dao.getLastPlayerInfo().getPid());
        // saving an existing player again makes it the newest of its app
        dao.persistAccountPlayerInfoRowEntityToDB(player("U1", "A1", "P1"));
        assertEquals("P1", dao.getLastPlayerInfo("A1").getPid());
        // Saving P1 again changes the order without adding a row, so A1 still has two.
        assertEquals(2, dao.getPlayerInfos("A1").size());
        assertEquals("P1", dao.getPlayerInfo("U1", "A1").getPid());

        // Deleting A1's players leaves U1 known through its A2 player, while U2 had a player only
        // for A1.
        dao.deletePlayerInfo("A1");
        assertNull(dao.getLastPlayerInfo("A1"));
        assertTrue(dao.isPlayerInfoExist("U1"));
        assertFalse(dao.isPlayerInfoExist("U2"));
    }
}
