/*
 * Header entry of the account-management list, carrying a group name and a text resource id for
 * its label. getType always reports TYPE_HEADER, so a list can tell it apart from
 * AccountManagerItem entries.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.beans;

public class AccountManagerHeaderItem extends AccountManagerBaseItem {

    /**
     * 分组名
     */
    private String groupName;

    /**
     * 分组名展示的文本资源
     */
    private int groupResId;

    public AccountManagerHeaderItem(String groupName, int groupResId) {
        this.groupName = groupName;
        this.groupResId = groupResId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupResId() {
        return groupResId;
    }

    public void setGroupResId(int groupResId) {
        this.groupResId = groupResId;
    }

    @Override
    public int getType() {
        return AccountManagerBaseItem.TYPE_HEADER;
    }
}
