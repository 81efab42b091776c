/*
 * An EditText that moves any cursor placement or selection back to the end of its text, so a tap
 * in the middle cannot edit there.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.content.Context;
import android.widget.EditText;

/**
 * 验证码输入框（VerificationCodeView 内部透明的输入框）：光标始终在末尾，输入和删除都按方框顺序进行。
 */
public class VerificationCodeEditText extends EditText {

    public VerificationCodeEditText(Context context) {
        super(context);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        int length = getText() == null ? 0 : getText().length();
        // This check also stops the recursion: setSelection(length) calls back here with both ends
        // at length, which skips this branch.
        if (selStart != length || selEnd != length) {
            setSelection(length);
        }
    }
}
