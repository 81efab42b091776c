package com.teltatra.sdk.allin.channel.ks.account.views.interfaces;

/**
 * 输入框焦点改变事件监听
 */
public interface OnEditTextFocusChangeListener {
    /**
     * 焦点改变事件回调
     *
     * @param hasFocus 是否有焦点 true:有焦点 false：失去焦点
     * @param content  文本框内容
     */
    void onFocusChange(boolean hasFocus, String content);
}
