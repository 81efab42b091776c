/*
 * Turns offline package load records into HybridDataItem events and posts them on the MessageBus.
 * Both public methods build a list of items, each with a key, a dimension and a client timestamp.
 * Each list then goes through reportEvents, which keeps only the items whose key
 * YodaBatchLogManager.isSample accepts and posts what is left as one YodaBatchLogMessage.
 */
package com.kwai.yoda.logger

import com.kwai.middleware.skywalker.bus.MessageBus
import com.kwai.yoda.offline.log.OfflinePackageLoadDimension
import com.kwai.yoda.offline.log.OfflinePackageLoadRecord
import com.kwai.yoda.offline.log.OfflinePackageLoadValue
import com.kwai.yoda.session.logger.HybridDataItem

class YodaBatchLogger {
    companion object {
        private const val TAG = "YodaBatchLogger"

        /**
         * A null record reports nothing. Otherwise exactly one item keyed "hybrid" is built: sizes
         * and timings go into the value, and identity, result and error fields go into the
         * dimension.
         */
        fun reportBridgeEvent(event: OfflinePackageLoadRecord?) {
            if (event == null) {
                return
            }
            val hybridDataItems = ArrayList<HybridDataItem>()
            val hybridDataItem = HybridDataItem().apply {
                key = "hybrid"
            }
            val hybridValue = OfflinePackageLoadValue().apply {
                this.size = event.size
                this.updateTime = event.updateTime
                this.startUpTime = event.startupToUpdate
                this.downloadCost = event.costTime
            }
            hybridDataItem.value = hybridValue
            val hybridDimension = OfflinePackageLoadDimension().apply {
                this.hyId = event.hyId
                // hyVersion and loadType are written as text through string templates, so a null
                // source would become the text "null".
                this.version = "${event.hyVersion}"
                this.resultType = event.resultType
                this.loadType = "${event.loadType}"
                this.isPatch = event.isPatch
                this.errorMessage = event.message
            }
            hybridDataItem.dimension = hybridDimension
            hybridDataItem.eventClientTimeStamp = System.currentTimeMillis()
            hybridDataItems.add(hybridDataItem)
            reportEvents(hybridDataItems)
        }

        /**
         * The list always starts with one "HEALTH_CHECK" item that has no value, so a null or
         * empty list still yields one item. Each non-null record then adds another "hybrid_check"
         * item carrying only its size and identity fields. For example, three records with one
         * null give three items.
         */
        fun reportBridgeCheckEvents(bridgeEvents: List<OfflinePackageLoadRecord>?) {
            // One timestamp is taken up front so that every item of this check carries the same
            // client time.
            val timeStamp = System.currentTimeMillis()
            val hybridDataItems = ArrayList<HybridDataItem>()
            val hybridDataItem = HybridDataItem().apply {
                key = "hybrid_check"
            }
            val hybridDimension = OfflinePackageLoadDimension().apply {
                resultType = "HEALTH_CHECK"
            }
            hybridDataItem.dimension = hybridDimension
            hybridDataItem.eventClientTimeStamp = timeStamp
            hybridDataItems.add(hybridDataItem)

            if (!bridgeEvents.isNullOrEmpty()) {
                bridgeEvents.filterNotNull().forEach { event ->
                    val hybridDataItem = HybridDataItem().apply {
                        key = "hybrid_check"
                    }
                    val hybridValue = OfflinePackageLoadValue().apply {
                        this.size = event.size
                    }
                    hybridDataItem.value = hybridValue
                    val hybridDimension = OfflinePackageLoadDimension().apply {
                        this.hyId = event.hyId
                        this.version = "${event.hyVersion}"
                        this.resultType = event.resultType
                        this.loadType = "${event.loadType}"
                    }
                    hybridDataItem.dimension = hybridDimension
                    hybridDataItem.eventClientTimeStamp = timeStamp
                    hybridDataItems.add(hybridDataItem)
                }
            }
            reportEvents(hybridDataItems)
        }

        private fun reportEvents(dataList: List<HybridDataItem>?) {
            // The takeIf below stops an empty message from being posted when sampling removes
            // every item.
            if (dataList.isNullOrEmpty()) {
                return
            }
            dataList.filter { YodaBatchLogManager.isSample(it.key) }
                    .takeIf { it.isNotEmpty() }?.apply {
                        // Any item still lacking a timestamp gets the current time, though both
                        // callers in this class already set one.
                        filter { it.eventClientTimeStamp == null }
                                .forEach {
                                    it.eventClientTimeStamp = System.currentTimeMillis()
                                }
                        MessageBus.post(YodaBatchLogMessage(this))
                    }
        }
    }
}
