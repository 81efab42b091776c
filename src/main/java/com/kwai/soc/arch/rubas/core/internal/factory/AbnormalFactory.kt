/*
 * Builds "abnormal" log records for events, with an optional text field and the stack of the
 * emitting thread. dispatchEvent runs on the emitting thread and stores that thread's stack keyed
 * by the event. dispatchEventInWorker later takes the stack out, keeps only the frames after the
 * Rubas entry, caps the size and Base64-encodes text and stack. It then logs them as JSON under
 * the factory name, in the form {name: {value: 1, text?, stacktrace?}}.
 */
package com.kwai.soc.arch.rubas.core.internal.factory

import com.google.gson.JsonObject
import com.kwai.soc.arch.rubas.base.Rubas
import com.kwai.soc.arch.rubas.base.RubasEvent
import com.kwai.soc.arch.rubas.base.util.LogUtil
import com.kwai.soc.arch.rubas.core.IRubasSession
import com.kwai.soc.arch.rubas.core.internal.core.RubasRule
import com.kwai.soc.arch.rubas.core.internal.util.Base64Util
import com.kwai.soc.arch.rubas.debug.RDBImpl

class AbnormalFactory(session: IRubasSession) : BaseDataFactory(
  session, "abnormal", abnormalMapper()) {
  companion object {
    private const val TAG = "AbnormalFactory"
  }

  /**
   * The map is keyed by identity, so equal events still get separate stacks. It is synchronized
   * because emitting threads write to it and the worker removes from it.
   */
  private val stackTraces = java.util.Collections.synchronizedMap(
    java.util.IdentityHashMap<RubasEvent, Array<StackTraceElement>>())

  /**
   * Captures the stack here, on the emitting thread. The worker-side dispatch would only see the
   * worker's own frames. Each capturing event keeps its own stack until the worker takes it.
   */
  override fun dispatchEvent(oe: RubasRule.ObservableEvent, event: RubasEvent) {
    val usage = oe.abnormalUsage
    if (usage != null && usage.captureStacktrace) {
      stackTraces[event] = Thread.currentThread().stackTrace
      RDBImpl.sendSpecMessage("异常监控：自动抓取事件发出时堆栈信息")
    }
  }

  override fun dispatchEventInWorker(oe: RubasRule.ObservableEvent, event: RubasEvent) {
    val abnormalUsage = oe.abnormalUsage
    if (abnormalUsage == null) {
      return
    }

    // A String payload is encoded whole. A Map payload adds text only when a non-empty String is
    // stored under textKey, or under "value" if no key is set.
    var text = ""
    if (abnormalUsage.withText) {
      val payload = event.payload
      if (payload != null) {
        if (payload is String) {
          text = Base64Util.encode(payload) ?: ""
        }
        if (payload is Map<*, *>) {
          val key = abnormalUsage.textKey ?: "value"
          val value = payload[key]
          if (value != null && value is String && value.isNotEmpty()) {
            text = Base64Util.encode(value) ?: ""
          }
        }
      }
    }

    var stacktraceBase64 = ""
    if (abnormalUsage.captureStacktrace) {
      val now = System.currentTimeMillis()
      // Removing the entry fetches the stack and also stops the map from holding events that are
      // already logged.
      val stacktrace = convertStackTraceToStr(stackTraces.remove(event))
      stacktraceBase64 = stacktrace?.let { Base64Util.encode(it) } ?: ""

      // Empty means no stack was stored or the stack had no Rubas frame. This throws only if the
      // incubator allows exceptions; otherwise the record is logged without a stack.
      if (stacktraceBase64.isEmpty()) {
        if (session.handler.manager.incubator.isExceptionThrowable()) {
          throw NullPointerException("captureStacktrace result is Null")
        }
      }

      LogUtil.debug(TAG) {
        "[Rubas-abnormal]: #${now}# catch stack trace cost ${System.currentTimeMillis() - now}ms. stack trace size is ${stacktrace?.length ?: 0}"
      }
    }

    val result = JsonObject().apply {
      add(name, JsonObject().apply {
        addProperty("value", 1)
        if (text.isNotEmpty()) addProperty("text", text)
        if (stacktraceBase64.isNotEmpty()) addProperty("stacktrace", stacktraceBase64)
      })
    }

    session.logJson(this, result)
  }

  private fun convertStackTraceToStr(stackTraceArray: Array<StackTraceElement>?): String? {
    if (stackTraceArray == null) {
      return null
    }
    // sb stays null until the first Rubas frame, so that frame and every frame before it are
    // dropped. If there is no Rubas frame, the method returns null.
    var sb: StringBuilder? = null
    val rubasClassName = Rubas::class.java.name
    for (stackTraceElement in stackTraceArray) {
      if (sb == null && stackTraceElement.className == rubasClassName) {
        // strip stack trace elements up to and including the Rubas entry
        sb = StringBuilder()
      } else if (sb != null) {
        sb.append(stackTraceElement.toString()).append("\n")
      }
    }
    return if (sb != null) {
      sanitizeString(sb)
    } else {
      null
    }
  }
  private fun sanitizeString(sb: java.lang.StringBuilder): String {
    val MAX_CHAR_LENGTH_HALF = 10240
    val MAX_CHAR_LENGTH = MAX_CHAR_LENGTH_HALF * 2

    // Strings of more than 20480 characters keep about 10240 at each end, cut at line breaks. For
    // example, length 30000 with newlines at 10200 and 19800 replaces 10201 to 19799 with the
    // marker and reports 9480 characters cut.
    if (sb.length > MAX_CHAR_LENGTH) {
      val startIndex = findLastNewLine(sb, MAX_CHAR_LENGTH_HALF)
      val endIndex = findNextNewLine(sb, MAX_CHAR_LENGTH_HALF)
      val charsTruncated = sb.length - MAX_CHAR_LENGTH

      val replacement = "...\n\n[TRUNCATED $charsTruncated CHARS]\n\n..."
      sb.replace(startIndex, endIndex, replacement)
    }

    return sb.toString()
  }

  private fun findNextNewLine(sb: java.lang.StringBuilder, suffixLength: Int): Int {
    // The tail starts at its first newline, which is kept. If there is none, the tail starts
    // exactly suffixLength from the end.
    for (i in sb.length - suffixLength until sb.length) {
      if (sb[i] == '\n') {
        return i
      }
    }
    return sb.length - suffixLength
  }

  private fun findLastNewLine(sb: java.lang.StringBuilder, prefixLength: Int): Int {
    // The head ends just after its last newline. If there is none, exactly prefixLength characters
    // are kept.
    for (i in prefixLength - 1 downTo 0) {
      if (sb[i] == '\n') {
        return i + 1
      }
    }
    return prefixLength
  }

}
