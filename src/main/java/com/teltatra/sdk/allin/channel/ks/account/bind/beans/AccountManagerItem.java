/*
 * One channel entry in the account-management list: channel name, bound account name, LoginType,
 * whether it is bound, whether unbinding is allowed and whether it is a passport account. Fields
 * are filled through setters after the no-argument constructor. equals and hashCode compare all
 * six fields, so two entries in the same state count as equal.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.beans;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

import java.util.Objects;

public class AccountManagerItem extends AccountManagerBaseItem {

    /**
     * 渠道名称
     */
    private String channelName;

    /**
     * 绑定帐号名称
     */
    private String bindAccountName;

    /**
     * 绑定的登录类型
     */
    private LoginType bindType;

    /**
     * 是否已经绑定
     */
    private boolean isBind;

    /**
     * 是否支持解绑
     */
    private boolean canUnbind = true;

    /**
     * 帐号是否为passport帐号
     */
    private boolean isPassport = false;

    /**
     * Leaves bindType and both names null, isBind and isPassport false, and canUnbind true until
     * the setters change them.
     */
    public AccountManagerItem() {
    }

    public LoginType getBindType() {
        return bindType;
    }

    public void setBindType(LoginType bindType) {
        this.bindType = bindType;
    }

    public boolean isCanUnbind() {
        return canUnbind;
    }

    public void setCanUnbind(boolean canUnbind) {
        this.canUnbind = canUnbind;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public String getBindAccountName() {
        return bindAccountName;
    }

    public void setBindAccountName(String bindAccountName) {
        this.bindAccountName = bindAccountName;
    }

    public boolean isPassport() {
        return isPassport;
    }

    public void setPassport(boolean passport) {
        isPassport = passport;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // AccountManagerItem.
        if (o == null || getClass() != o.getClass()) return false;
        AccountManagerItem item = (AccountManagerItem) o;
        // Comparing bindType by reference is enough for an enum, and Objects.equals treats two
        // null names as equal.
        return this.isBind == item.isBind && this.canUnbind == item.canUnbind &&
                this.isPassport == item.isPassport && Objects.equals(this.channelName, item.channelName) &&
                Objects.equals(this.bindAccountName, item.bindAccountName) &&
                this.bindType == item.bindType;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal items always get equal hash
        // codes.
        return Objects.hash(channelName, bindAccountName, bindType, isBind, canUnbind, isPassport);
    }

    @Override
    public int getType() {
        return AccountManagerBaseItem.TYPE_ITEM;
    }
}
