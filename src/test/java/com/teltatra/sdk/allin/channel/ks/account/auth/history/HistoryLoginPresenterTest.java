package com.teltatra.sdk.allin.channel.ks.account.auth.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.beans.AccountHistoryBean;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The login history's rules: newest first, at most 15 shown, a returning account moves up.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryLoginPresenterTest {

    private static void save(String gameId) throws Exception {
        JSONObject server = new JSONObject().put("game_id", gameId).put("refresh_token", "rt_" + gameId);
        HistoryLoginPresenter.getInstance().saveLoginAccountInfo(new LoginResult(1, "", server, LoginType.VISITOR), "name " + gameId);
        Thread.sleep(2);
    }

    @Test
    public void keepsTheNewest15AndMovesAReturningAccountFirst() throws Exception {
        MMKVUtils.init(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 16; i++) {
            save("g" + i);
        }
        List<AccountHistoryBean> history = HistoryLoginPresenter.getInstance().getLoginAccountInfo();
        assertEquals(15, history.size());
        assertEquals("g16", history.get(0).getGameId());
        assertEquals("g2", history.get(14).getGameId());

        save("g5");
        history = HistoryLoginPresenter.getInstance().getLoginAccountInfo();
        assertEquals("g5", history.get(0).getGameId());
        assertEquals(2, history.get(0).getLoginCount());
        assertEquals(15, history.size());
        assertFalse(history.contains(new AccountHistoryBean("visitor", "", "", "g1", "2")));
    }
}
