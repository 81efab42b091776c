package com.teltatra.sdk.allin.channel.ks.union.oppo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.channel.ks.union.base.UnionPlatformTemplate;
import com.teltatra.sdk.allin.channel.ks.union.interfaces.OnUnionAttachBaseContextListener;
import com.teltatra.sdk.allin.channel.ks.union.interfaces.OnUnionPlatformGetAccountIdListener;

/**
 * Stand-in of OPPO's union platform (OPPO's union SDK and the phone's system account): not the
 * real thing. The platform is there on OPPO phones only (Build.MANUFACTURER); elsewhere the
 * constructor throws, so UnionPlatformManager takes the plain channel path. The system account is
 * the phone's Android account of {@link #ACCOUNT_TYPE}, read from the AccountManager as the
 * operator stand-ins read the SIM's number from the TelephonyManager; "" when there is none.
 */
public class OppoUnionPlatformImpl extends UnionPlatformTemplate {

    private static final String TAG = "OppoUnionPlatformImpl";

    /** Account type of the phone's OPPO system account (chosen for this stand-in). */
    public static final String ACCOUNT_TYPE = "com.oppo.account";

    public OppoUnionPlatformImpl() {
        if (!"OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new IllegalStateException("not an OPPO phone: " + Build.MANUFACTURER);
        }
    }

    /** The platform needs nothing from the game at attach: the answer carries no message. */
    @Override
    public void attachBaseContext(Context base, OnUnionAttachBaseContextListener listener) {
        listener.onResult("");
    }

    @Override
    public void init(Context context) {
        Flog.d(TAG, "init, system account: " + systemAccount(context));
    }

    @Override
    public void getAccountId(Context context, OnUnionPlatformGetAccountIdListener listener) {
        listener.onResult(systemAccount(context));
    }

    /** The game's logout ends the game's session only; the phone's system account stays signed in. */
    @Override
    public void logout(Context context) {
        Flog.d(TAG, "logout");
    }

    private static String systemAccount(Context context) {
        Account[] accounts = context == null ? new Account[0] : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? "" : accounts[0].name;
    }
}
