/*
 * Robolectric tests for the login history kept by HistoryLoginPresenter and for its popup. The
 * first test saves visitor logins through saveLoginAccountInfo and reads the stored list back. The
 * second builds an activity with an anchor view and shows HistoryAccountsPopupWindow below it. It
 * then checks the popup's position after a configuration change, the cap on the list height, and
 * that deleting the last row through the confirm dialog empties both the adapter and the ListView.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.beans.AccountHistoryBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.views.HistoryAccountsPopupWindow;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.views.LoginAccountHistoryView;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.views.LoginAccountItemView;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The login history's rules: newest first, at most 15 shown, a returning account moves up.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryLoginPresenterTest {

    private static void save(String gameId) throws Exception {
        // Refresh token and display name are built from the game ID, so each entry is told apart
        // only by its game ID.
        JSONObject server = new JSONObject().put("game_id", gameId).put("refresh_token", "rt_" + gameId);
        HistoryLoginPresenter.getInstance().saveLoginAccountInfo(new LoginResult(1, "", server, LoginType.VISITOR), "name " + gameId);
        // The 2 ms pause gives each save a later clock time than the one before, so the
        // newest-first order the asserts expect cannot tie.
        Thread.sleep(2);
    }

    @Test
    public void keepsTheNewest15AndMovesAReturningAccountFirst() throws Exception {
        // MMKV has to be set up before the presenter reads or writes any history.
        MMKVUtils.init(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 16; i++) {
            save("g" + i);
        }
        // Sixteen saves leave fifteen entries: the oldest, g1, is dropped, g16 is first and g2 is
        // last at index 14.
        List<AccountHistoryBean> history = HistoryLoginPresenter.getInstance().getLoginAccountInfo();
        assertEquals(15, history.size());
        assertEquals("g16", history.get(0).getGameId());
        assertEquals("g2", history.get(14).getGameId());

        // Saving g5 again moves it to the front and raises its login count to 2. The size stays 15
        // because no new account is added.
        save("g5");
        history = HistoryLoginPresenter.getInstance().getLoginAccountInfo();
        assertEquals("g5", history.get(0).getGameId());
        assertEquals(2, history.get(0).getLoginCount());
        assertEquals(15, history.size());
        // g1 stays dropped after the re-save.
        assertFalse(history.contains(new AccountHistoryBean("visitor", "", "", "g1", "2")));
    }

    private static List<AccountHistoryBean> accounts(int count) {
        List<AccountHistoryBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Entries are numbered from 0, each with its own refresh token, name and game ID.
            list.add(new AccountHistoryBean("visitor", "rt" + i, "name " + i, "g" + i, "2"));
        }
        return list;
    }

    private static int popupY(HistoryAccountsPopupWindow pop) {
        // The popup's placement is read as y from its root view's window layout params.
        return ((WindowManager.LayoutParams) pop.getContentView().getRootView().getLayoutParams()).y;
    }

    @Test
    public void historyPopupStaysBelowItsAnchorCapsItsHeightAndDropsItsLastRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The 100 px top padding puts the anchor below the top of the window, so the popup's y
        // depends on where the anchor is.
        root.setPadding(0, 100, 0, 0);
        View anchor = new View(activity);
        root.addView(anchor, 300, 50);
        activity.setContentView(root);
        // Idling lets layout finish, so the anchor has a position before the popup is placed under
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        HistoryAccountsPopupWindow pop = new HistoryAccountsPopupWindow(activity, 300, anchor);
        pop.showAsDropDown(anchor);
        int below = popupY(pop);
        // A configuration change goes through ActivityLifeCycleManager; after 400 ms of looper
        // time the popup must still sit at the same y.
        ActivityLifeCycleManager.ins().onConfigurationChanged(activity, activity.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(below, popupY(pop));

        // At most about 2.33 rows show, however many accounts there are.
        LoginAccountHistoryView history = pop.getHistoryView();
        ListView list = history.findViewById(ResUtil.getId(activity, "lv_history"));
        // A fixed divider height makes the list height depend only on the rows and dividers.
        list.setDividerHeight(10);
        history.setData(accounts(5));
        int fiveRows = list.getLayoutParams().height;
        history.setData(accounts(10));
        // Ten accounts give the same height as five, so the height is capped somewhere below five
        // rows.
        assertEquals(fiveRows, list.getLayoutParams().height);

        // A listener whose methods do nothing; only the list's contents are checked.
        history.setAccountListener(new LoginAccountHistoryView.KwaiHistoryAccountListener() {
            public void finish() {
            }

            public void itemDelete(int index, List<AccountHistoryBean> rest) {
            }

            public void itemClick(AccountHistoryBean accountBean) {
            }

            public void otherAccountLogin() {
            }
        });
        // With a single account, deleting it should leave the list empty.
        history.setData(accounts(1));
        ((LoginAccountItemView) list.getAdapter().getView(0, null, list)).getDeleteIV().performClick();
        // The delete icon opens a confirm dialog. Tapping its OK removes the row, so both the
        // adapter and the ListView report zero items.
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(activity, "tv_dialog_ok")).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getCount());
    }
}
