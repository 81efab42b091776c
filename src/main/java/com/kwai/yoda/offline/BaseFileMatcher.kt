/*
 * Base for turning a web resource request into a local file response. buildWebResource hands the
 * work to the subclass's findFileMatcherResult. The open file checks and createInputStream let
 * subclasses replace how files are accessed. Two helpers derive a mime type and encoding pair and
 * a Content-Range value for the response.
 */
package com.kwai.yoda.offline

import com.kwai.middleware.skywalker.ext.nullAsFalse
import com.kwai.middleware.skywalker.ext.nullIfEmpty
import com.kwai.yoda.bridge.YodaBaseWebView
import com.kwai.yoda.helper.YodaSwitchHelper
import com.kwai.yoda.offline.model.RangeInfo
import com.kwai.yoda.offline.model.YodaResourceRequest
import com.kwai.yoda.offline.model.YodaResourceResponse
import com.kwai.yoda.util.YodaLogUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

abstract class BaseFileMatcher {
    @Throws(FileNotFoundException::class)
    open fun createInputStream(file: File): InputStream = FileInputStream(file)

    /**
     * A null file gives false. This also returns true for directories, unlike isFileExist, which
     * accepts only regular files.
     */
    open fun exists(file: File?): Boolean = file?.exists().nullAsFalse()

    open fun isFileExist(file: File?): Boolean {
        return if (file == null) false else file.isFile
    }

    open fun isFolderExist(file: File?): Boolean {
        return if (file == null) false else file.isDirectory
    }

    open fun buildWebResource(request: YodaResourceRequest, webView: YodaBaseWebView? = null): YodaResourceResponse {
        return findFileMatcherResult(request, webView)
    }

    abstract fun findFileMatcherResult(request: YodaResourceRequest, webView: YodaBaseWebView?): YodaResourceResponse

    //通过;划分mimeType和encoding
    fun splitContentType(contentType: String):Pair<String, String?>{
        // Tracing the code: "text/html; charset=utf-8" gives ("text/html", "utf-8"), and
        // "text/html" gives ("text/html", null). "text/html;charset=utf-8" lacks the exact
        // separator, so it gives the whole string with a null encoding.
        return if (contentType.indexOf(';') == -1) {
            Pair(contentType, null)
        }else {
            val type = contentType.substringBefore(CHARSET_SEPARATOR, contentType)
            val encoding = contentType.substringAfter(CHARSET_SEPARATOR, "").trim().nullIfEmpty()
            Pair(type, encoding)
        }
    }

    /**
     * Returns null when the offline range switch is off, when the request or its Range header is
     * missing or empty, or when RangeInfo cannot build a range for this file. Otherwise it returns
     * the computed contentRange.
     */
    fun getResponseRangeHeader(request: YodaResourceRequest?, file: File): String? {
        if (!YodaSwitchHelper.isOfflineRangeEnable()) {
            return null
        }

        val rangeStr = request?.requestHeaders?.get("Range")

        if (rangeStr.isNullOrEmpty()) {
            return null
        }

        RangeInfo.fromRangeHeader(file, rangeStr!!)?.run {
            YodaLogUtil.d("Match file${file.name}_with_range:${begin}-${end}")
            return contentRange
        }

        return null
    }

    companion object{
        private const val CHARSET_SEPARATOR = "; charset="
    }
}
