/*
 * Maps a passport login answer into result, errorMsg and a nested Data holding the passport token
 * and uid. The getters turn missing strings into empty ones and a missing data into a new empty
 * Data, so callers can chain calls without null checks.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans;

/**
 * 账号中心登录应答：result 1 为成功，data.passportToken 用于游戏中心登录。
 */
public class PassportLoginResultBean {

    private int result;
    private String errorMsg;
    private Data data;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg == null ? "" : errorMsg;
    }

    /**
     * Never null, so getData().getPassportToken() is safe on a failed answer.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    @Override
    public String toString() {
        // Leaves data out, so logging this bean never prints the passport token or uid.
        return "PassportLoginResultBean{result=" + result + ", errorMsg='" + errorMsg + "'}";
    }

    public static class Data {
        private String passportToken;
        private String passportUid;

        public String getPassportToken() {
            return passportToken == null ? "" : passportToken;
        }

        public String getPassportUid() {
            return passportUid == null ? "" : passportUid;
        }
    }
}
