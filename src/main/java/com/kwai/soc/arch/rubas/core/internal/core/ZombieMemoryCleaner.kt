/*
 * Periodically removes idle sessions and changes how often it does so as memory pressure changes.
 * A task on the worker reads currentLevel, runs onMemoryClean with it and posts itself again after
 * that level's interval. Android trim callbacks set currentLevel and then, through
 * scheduleByManual, cancel the pending run and post one at once. startMonitor registers the
 * callbacks and starts the loop. stopMonitor unregisters them, sets stopped so that a run already
 * queued does nothing, and cancels the task.
 */
package com.kwai.soc.arch.rubas.core.internal.core

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import com.kwai.soc.arch.rubas.base.IWorker
import com.kwai.soc.arch.rubas.base.util.LogUtil
import com.kwai.soc.arch.rubas.core.IRubasSession
import com.kwai.soc.arch.rubas.core.internal.util.ThreadUtil

class ZombieMemoryCleaner(
  private val context: Context,
  private val worker: IWorker,
  private val sessionGetter: () -> List<IRubasSession>,
  private val zombieKiller: (IRubasSession) -> Unit
) : IZombieMemoryCleaner {

  companion object {
    private const val TAG = "ZombieMemoryCleaner"
  }

  @Volatile
  private var stopped = false

  /**
   * The trim callback writes this and the worker task reads it, hence volatile. The setter logs
   * only when the value really changes.
   */
  @Volatile
  private var currentLevel: CleanLevel = CleanLevel.Normal
    set(value) {
      if (field != value) {
        val old = field
        field = value
        LogUtil.debug(TAG) { "level changed: $old -> $value" }
      }
    }

  private val lowMemoryListener: ComponentCallbacks2 = object : ComponentCallbacks2 {
    override fun onLowMemory() {}

    override fun onConfigurationChanged(configuration: Configuration) {}

    // Running-pressure levels give Light and UI hidden gives Normal. Background, moderate,
    // complete and any unrecognised value give Heavy. Every branch then forces an immediate clean.
    override fun onTrimMemory(level: Int) {
      LogUtil.debug(TAG) {
        when (level) {
          TRIM_MEMORY_BACKGROUND -> "[Memory Trim] Background"
          TRIM_MEMORY_COMPLETE -> "[Memory Trim] Complete"
          TRIM_MEMORY_MODERATE -> "[Memory Trim] Moderate"
          TRIM_MEMORY_RUNNING_CRITICAL -> "[Memory Trim] Running critical"
          TRIM_MEMORY_RUNNING_LOW -> "[Memory Trim] Running low"
          TRIM_MEMORY_RUNNING_MODERATE -> "[Memory Trim] Running moderate"
          TRIM_MEMORY_UI_HIDDEN -> "[Memory Trim] UI Hidden"
          else -> "[Memory Trim] unknown"
        }
      }
      when (level) {
        TRIM_MEMORY_RUNNING_MODERATE, TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_RUNNING_CRITICAL -> {
          currentLevel = CleanLevel.Light
          scheduleByManual()
        }
        TRIM_MEMORY_UI_HIDDEN -> {
          currentLevel = CleanLevel.Normal
          scheduleByManual()
        }
        TRIM_MEMORY_BACKGROUND, TRIM_MEMORY_MODERATE, TRIM_MEMORY_COMPLETE -> {
          currentLevel = CleanLevel.Heavy
          scheduleByManual()
        }
        else -> {
          currentLevel = CleanLevel.Heavy
          scheduleByManual()
        }
      }
    }
  }

  /**
   * The level is read once, so the clean and the next delay agree even if a callback changes it
   * midway. When stopped, the task returns without reposting, which ends the loop.
   */
  private val cleanTask: () -> Unit = {
    if (!stopped) {
      val level = currentLevel
      onMemoryClean(level)
      scheduleNext(level)
    } else {
      LogUtil.debug(TAG) { "clean task skipped when stopped" }
    }
  }

  private fun scheduleNext(cleanLevel: CleanLevel) {
    LogUtil.debug(TAG) { "schedule next task. [level] ${cleanLevel.name} [interval] ${cleanLevel.interval} millis" }
    worker.post(cleanTask, null, cleanLevel.interval)
  }

  /**
   * Cancelling first leaves one pending run, so each trim callback does not fork the periodic
   * chain into a second loop.
   */
  private fun scheduleByManual() {
    with(worker) {
      LogUtil.debug(TAG) { "schedule by manual. try to cancel then schedule" }
      cancel(cleanTask)
      LogUtil.debug(TAG) { "schedule by manual. cancel then schedule" }
      post(cleanTask)
    }
  }

  fun installAndroidListener() {
    context.applicationContext.registerComponentCallbacks(lowMemoryListener)
  }

  fun uninstallAndroidListener() {
    context.applicationContext.unregisterComponentCallbacks(lowMemoryListener)
  }

  override fun startMonitor() {
    LogUtil.debug(TAG) { "start monitor." }
    ThreadUtil.postToMain(Runnable { installAndroidListener() })
    scheduleByManual()
  }

  override fun stopMonitor() {
    LogUtil.debug(TAG) { "stop monitor." }
    ThreadUtil.postToMain(Runnable { uninstallAndroidListener() })
    stopped = true
    worker.cancel(cleanTask)
  }

  override fun onMemoryClean(level: CleanLevel) {
    LogUtil.debug(TAG) { "onMemoryClean [level] $level" }
    val sessions = sessionGetter()
    if (sessions.isEmpty()) {
      LogUtil.debug(TAG) { "onMemoryClean but sessions is empty, return." }
      return
    }

    val now = System.currentTimeMillis()
    val collectedSessions = sessions
      .filter {
        // A session's zombieTag overrides the requested level. "never" exempts the session, a
        // known tag picks that level's thresholds, and anything else uses the level passed in.
        val cleanLevel = when(it.zombieTag) {
          "normal" -> CleanLevel.Normal
          "light" -> CleanLevel.Light
          "heavy" -> CleanLevel.Heavy
          "never" -> return@filter false
          else -> level
        }
        // For example, with lastActiveTimestamp 4000 and now 10000 the session is idle for 6000,
        // which meets an activity threshold of 5000 but not one of 7000.
        it.alreadyAlive >= cleanLevel.keepAlive && (now - it.lastActiveTimestamp) >= cleanLevel.activity
      }

    LogUtil.debug(TAG) { "found ${collectedSessions.size} session to kill." }

    collectedSessions.forEach {
      LogUtil.debug(TAG) { "call killer: $it" }
      zombieKiller.invoke(it)
    }

    // GC is requested only after at least one kill.
    if (collectedSessions.isNotEmpty()) {
      Runtime.getRuntime().gc()
    }
  }
}
