/*
 * Passes the container Activity's request code, result code and result Intent on to a caller.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

import android.content.Intent;

/**
 * 网页容器 Activity 收到 onActivityResult 时回调
 */
public interface AllinWebActivityOnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
