package com.teltatra.sdk.allin.channel.ks.account.bind.interfaces;

/**
 * 绑定或解绑结果，code 1 为成功
 */
public interface OnBinderAccountListener {

    void onResult(int code, String msg);
}
