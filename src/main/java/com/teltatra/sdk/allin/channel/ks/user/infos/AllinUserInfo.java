/*
 * Builds a user profile from a login-state JSON object: the JSON constructor reads the string
 * fields with optString, then fills the bind-channel list, the channel-to-nickname map and the
 * passport record through three private parsers. Each parser returns at once when its node is
 * missing, and logs and skips an entry it cannot read, so a partial response still yields an
 * object. String fields start empty and collections start empty; the passport record starts null.
 * Setters replace the fields, and the getters hand back the stored collections themselves.
 */
package com.teltatra.sdk.allin.channel.ks.user.infos;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  登录态返回对象
 */
public class AllinUserInfo {
    /**
     * Each string field defaults to an empty string, so the no-argument constructor yields no null
     * strings until a setter stores one.
     */
    private String gameId = "";
    private String uid = "";
    private String userName = "";
    private String unionID = "";
    private List<String> bindChannelList = new ArrayList<>();
    private Map<String,String> platformAccount = new HashMap<>();
    /**
     * Stays null unless the response holds a passport_user_info object or a setter assigns one.
     */
    private PassportUserInfo passportAccount;

    public AllinUserInfo(){
    }
    public AllinUserInfo(JSONObject jsonObject) {
        gameId = jsonObject.optString("game_id");
        uid = jsonObject.optString("uid");
        userName = jsonObject.optString("user_name");
        // This key is camel-case, unlike the snake_case keys around it.
        unionID = jsonObject.optString("unionID");
        parseBindChannel(jsonObject.optJSONArray("bind_channel"));
        parsePlatformAccount(jsonObject.optJSONArray("platform_account"));
        parsePassportAccount(jsonObject.optJSONObject("passport_user_info"));
    }

    private void parsePassportAccount(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try{
            // A present but empty object still yields a record, with both fields set to empty
            // strings by optString.
            passportAccount = new PassportUserInfo();
            passportAccount.setUsername(jsonObject.optString("user_name"));
            passportAccount.setPhoneNumber(jsonObject.optString("phone_number"));
        }catch (Exception e){
            Flog.e("AllinUserInfo","parsePassportAccount exception:"+e.getMessage());
        }

    }

    private void parseBindChannel(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try{
                // An entry that getString rejects is logged and skipped; the loop goes on with the
                // next index.
                bindChannelList.add(jsonArray.getString(i));
            }catch (Exception e){
                Flog.e("AllinUserInfo","parseBindChannel exception:"+e.getMessage());
            }

        }
    }

    private void parsePlatformAccount(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try{
                // A non-object element throws here and is skipped. Missing keys map to empty
                // strings, and a repeated channel overwrites the earlier nickname:
                // [{channel:a,nickname:x},{channel:a,nickname:y}] leaves a mapped to y.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                platformAccount.put(jsonObject.optString("channel", ""),jsonObject.optString("nickname", ""));
            } catch (JSONException e) {
                Flog.e("AllinUserInfo","parsePlatformAccount exception:"+e.getMessage());
            }
        }
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUnionID() {
        return unionID;
    }

    public void setBindChannel(List<String> bindChannelList) {
        // Stores the given list reference as is; later changes to that list show through
        // getBindChannelList.
        this.bindChannelList = bindChannelList;
    }

    public List<String> getBindChannelList() {
        return bindChannelList;
    }

    public Map<String, String> getPlatformAccount() {
        return platformAccount;
    }

    public void setPlatformAccount(Map<String, String> platformAccount) {
        this.platformAccount = platformAccount;
    }

    public PassportUserInfo getPassportAccount() {
        return passportAccount;
    }

    public void setPassportAccount(PassportUserInfo passportAccount) {
        this.passportAccount = passportAccount;
    }

    /**
     * Holds only the two passport fields read by parsePassportAccount; both are null until set.
     */
    public static class PassportUserInfo {

        private String phoneNumber;
        private String username;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    }
}
