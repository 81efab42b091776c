/*
 * An EditText that turns off long-click and rejects both paste actions from its text context menu,
 * so the system menu gives no way to paste into the field.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.content.Context;
import android.widget.EditText;

/**
 * 验证码输入框（SecurityCodeView 内部隐藏的输入框）：屏蔽系统粘贴，粘贴只走 SecurityCodeView 自己的长按弹窗，
 * 由它校验每个方框一位数字后再填入。
 */
public class NoPasteEditText extends EditText {

    public NoPasteEditText(Context context) {
        super(context);
        setLongClickable(false);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
