/*
 * Keeps the accounts that have logged in as one Gson-encoded JSON list under a fixed key, in a
 * key-value file chosen per environment. saveLoginAccountInfo merges a new login into the stored
 * list, updateLoginAccountInfo overwrites it, deleteLoginAccountInfoByGameID removes one entry by
 * game id, and getLoginAccountInfo reads it back newest first, capped at 15. Each write replaces
 * the whole stored string. The single instance is created on the first getInstance call through
 * its holder class.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.history;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.beans.AccountHistoryBean;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HistoryLoginPresenter {
    private static final String SP_LOGIN_ACCOUNT_KEY = "kwai_login_account_history";
    private static final String TAG = "HistoryLoginPresenter";
    private final String mKVFileName;


    private HistoryLoginPresenter() {
        String environment = KSApiProxy.getCurrentEnv();
        String kvFileName;
        // Environments other than online get their own file, so their histories stay apart. For
        // example, environment test gives allin_teltatra_account_history_test.
        if ("online".equals(environment)) {
            kvFileName = "allin_teltatra_account_history";
        } else {
            kvFileName = "allin_teltatra_account_history_" + environment;
        }
        this.mKVFileName = kvFileName;
    }

    public static HistoryLoginPresenter getInstance() {
        return HistoryLoginPresenterHolder.INSTANCE;
    }

    private static class HistoryLoginPresenterHolder {
        private static final HistoryLoginPresenter INSTANCE = new HistoryLoginPresenter();
    }

    /**
     * 保存登录历史信息
     *
     * @param authLoginResult 登录结果
     * @param accountName     用户昵称
     */
    public void saveLoginAccountInfo(LoginResult authLoginResult, String accountName) {

        String dbAuthLoginType = authLoginResult.getLoginType().type();
        String refreshToken = authLoginResult.getServerRawData().optString("refresh_token");
        String gameId = authLoginResult.getGameID();
        String kwaiLoginType = authLoginResult.getLoginType().value();

        Flog.d(TAG, String.format("登录方式：%s, 用户昵称：%s, 埋点登录方式%s", dbAuthLoginType, accountName, kwaiLoginType));

        // Nothing is stored unless both the game id and the refresh token are non-empty; otherwise
        // only an error is logged.
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(refreshToken)) {
            //保存信息
            AccountHistoryBean accountHistoryBean = new AccountHistoryBean(dbAuthLoginType, refreshToken, accountName, gameId, kwaiLoginType);
            accountHistoryBean.setTimestamp(System.currentTimeMillis());

            //尝试从本地获取账户信息保存的列表
            List<AccountHistoryBean> list = getLoginAccountInfo();
            if (list == null) {
                list = new ArrayList<>();
            }

            //1. 添加新的账户
            //2. 如果相同账户已经存在,则只需要更新数据
            int index = list.indexOf(accountHistoryBean);
            // Matching relies on AccountHistoryBean.equals. A matched entry keeps its position,
            // gets its login count raised by one, and takes over the new timestamp, name, types
            // and token, so it sorts first on the next read.
            if (index >= 0) {
                AccountHistoryBean accountBean = list.get(index);
                accountBean.setLoginCount(accountBean.getLoginCount() + 1);
                //重新设置accountName
                accountBean.setTimestamp(accountHistoryBean.getTimestamp());
                accountBean.setUserName(accountHistoryBean.getUserName());
                accountBean.setLoginType(accountHistoryBean.getLoginType());
                accountBean.setRefreshToken(accountHistoryBean.getRefreshToken());
                accountBean.setKwaiLoginType(accountHistoryBean.getKwaiLoginType());
            } else {
                list.add(accountHistoryBean);
            }

            //将登录账户信息保存下来
            Gson gson = new Gson();
            String json = gson.toJson(list, new TypeToken<List<AccountHistoryBean>>() {
            }.getType());
            MMKVUtils.saveString(mKVFileName, SP_LOGIN_ACCOUNT_KEY, json);
        } else {
            Flog.e(TAG, "报错参数为空 gameid:" + gameId + " refreshToken empty:" + TextUtils.isEmpty(refreshToken));
        }
    }

    /**
     * 更新历史登录数据
     *
     * @param history 数据
     */
    public void updateLoginAccountInfo(List<AccountHistoryBean> history) {
        // Replaces the stored value with the given list as it is, with no sorting or cap; encoding
        // or write errors are printed and swallowed.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(history, new TypeToken<List<AccountHistoryBean>>() {
            }.getType());
            MMKVUtils.saveString(mKVFileName, SP_LOGIN_ACCOUNT_KEY, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除制定的账户
     * @param gameId 删除账户相关信息
     */
    public void deleteLoginAccountInfoByGameID(String gameId) {
        Flog.d(TAG, "deleteLoginAccount:" + gameId);
        // An empty id returns before anything is read or written.
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        List<AccountHistoryBean> userInfoList = getLoginAccountInfo();
        for (Iterator<AccountHistoryBean> iterator = userInfoList.iterator(); iterator.hasNext(); ) {
            AccountHistoryBean accountHistoryBean = iterator.next();
            // Only the first entry with this game id is removed. The list written back is the
            // capped one from getLoginAccountInfo, and it is written even when nothing matched.
            if (accountHistoryBean.getGameId().equals(gameId)) {
                Flog.d(TAG, "delete account: " + gameId);
                iterator.remove();
                break;
            }
        }
        updateLoginAccountInfo(userInfoList);
    }

    /**
     * 获取登录过的历史信息列表  倒序列表
     *
     */
    public List<AccountHistoryBean> getLoginAccountInfo() {
        // Never returns null: a missing, empty or unparsable value yields an empty list, and parse
        // errors are printed rather than thrown.
        List<AccountHistoryBean> list = new ArrayList<>();
        try {
            String json = MMKVUtils.getString(mKVFileName, SP_LOGIN_ACCOUNT_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                List<AccountHistoryBean> savedList = gson.fromJson(json, new TypeToken<List<AccountHistoryBean>>() {
                }.getType());
                if (savedList != null) {
                    list.addAll(savedList);
                }
            }
            //priorty sort
            Collections.sort(list, new Comparator<AccountHistoryBean>() {
                @Override
                public int compare(AccountHistoryBean lhs, AccountHistoryBean rhs) {
                    long lPrior = lhs.getTimestamp();
                    long rPrior = rhs.getTimestamp();
                    // The arguments are swapped to give descending order, so timestamps 100, 300,
                    // 200 come back as 300, 200, 100.
                    return Long.compare(rPrior, lPrior);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns a view of the sorted list limited to its first 15 entries, or fewer when fewer
        // are stored.
        return list.subList(0,  Math.min(list.size(), 15));
    }

}
