/*
 * Helpers for page logging. One gives a page name a single leading underscore. The other clears
 * the params of the URL and element packages, but only when both the caller's flag and the logger
 * switch from LogManager allow it.
 */
package com.velbeno.gifshow.log.utils;

import com.kuaishou.client.log.event.packages.nano.ClientEvent;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.utility.TextUtils;

public class PageInfoUtil {
    /**
     * Null or empty input gives "", "home" becomes "_home", and "_home" is returned unchanged, so
     * the underscore is never doubled.
     */
    public static String updateTopPage(String page) {
        // 取变量前加个下划线
        if (TextUtils.isEmpty(page)) {
            return "";
        } else if (page.startsWith("_")) {
            return page;
        } else {
            return "_" + page;
        }
    }

    public static void deleteReferInfo(ClientEvent.UrlPackage urlPackage, ClientEvent.ElementPackage elementPackage, boolean isDeleteRefer) {
        // 如果开关返回不需要删除params，则不执行删除操作
        // 第一道开关兜底
        if (!isDeleteRefer) {
            return;
        }

        // 第二道开关
        if (!LogManager.getLoggerSwitch().isDeleteReferInfo()) {
            return;
        }

        // Each package is cleared on its own, so a null package is skipped without affecting the
        // other. Params are set to "" rather than null.
        if (urlPackage != null) {
            urlPackage.params = "";
        }
        if (elementPackage != null) {
            elementPackage.params = "";
        }
    }
}
