/*
 * Base for entries of an account-management list, told apart by getType returning TYPE_ITEM or
 * TYPE_HEADER.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.beans;

public abstract class AccountManagerBaseItem {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    public abstract int getType();
}
