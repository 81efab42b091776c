/*
 * Builds and shows list-style bubbles from a Bubble.Builder. applyStyle looks up a style config
 * for a style id and fills in defaults for the item layout, the horizontal item decoration and the
 * adapter. It then inflates the container layout that getBubbleLayoutRes maps to the resolved
 * position and calls show. showBubble skips all style handling and inflates whatever layout the
 * caller passes. Both methods change the caller's builder in place rather than working on a copy.
 */
package com.kwai.library.widget.popup.bubble

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.kwai.library.widget.popup.R
import com.kwai.library.widget.popup.bubble.Bubble.Builder
import com.kwai.library.widget.popup.bubble.BubbleInterface.Position
import com.kwai.library.widget.popup.bubble.adapter.BubbleSimpleAdapter
import com.kwai.library.widget.popup.bubble.adjust.CustomerAdjustStyle
import com.kwai.library.widget.popup.common.Popup
import com.kwai.library.widget.popup.common.PopupInterface
import com.kwai.library.widget.popup.common.decoration.HorizontalItemDecoration

class BubbleList(builder: Builder) : Bubble(builder) {

    companion object {

        private var mLeftLayoutRes = R.layout.bubble_layout_list_left
        private var mTopLayoutRes = R.layout.bubble_layout_list_top
        private var mRightLayoutRes = R.layout.bubble_layout_list_right
        private var mBottomLayoutRes = R.layout.bubble_layout_list_bottom

        /**
         * Maps each of the four positions to its list container layout; because the when has no
         * else, it must cover every Position value. For example, TOP gives bubble_layout_list_top.
         */
        fun getBubbleLayoutRes(position: Position): Int = when (position) {
            Position.LEFT -> mLeftLayoutRes
            Position.TOP -> mTopLayoutRes
            Position.RIGHT -> mRightLayoutRes
            Position.BOTTOM -> mBottomLayoutRes
        }

        /**
         * 简化Bubble调用：按 styleId 对应的样式配置设置位置和调整样式后弹出，无配置时默认在左侧。
         */
        fun applyStyle(styleId: Int, builder: Builder): Bubble {
            val styleConfig = StyleConfig.getStyleConfig(builder, styleId)
            // A null config falls back to LEFT. The same position value drives both setPosition
            // and the layout inflated below, so placement and container always agree.
            val position = styleConfig?.position ?: Position.LEFT
            // A layout id of 0 means none was set, so the default item view is filled in only then
            // and a caller's own item layout is kept.
            if (builder.mListItemLayout == 0) {
                builder.setListItemLayout(R.layout.bubble_list_item_view)
            }
            // The default HorizontalItemDecoration is added only for horizontal lists that have no
            // decorations yet, so it never stacks on top of a caller's own decorations.
            if (builder.mListOrientation == RecyclerView.HORIZONTAL && builder.mItemDecorations == null) {
                builder.addItemDecoration(HorizontalItemDecoration())
            }

            // The caller's adapter wins over the default BubbleSimpleAdapter. CustomerAdjustStyle
            // receives the config even when it is null.
            return builder
                    .setAdapter<Builder>(builder.mAdapter ?: BubbleSimpleAdapter(builder))
                    .setPosition(position)
                    .addAdjustStyles(0, CustomerAdjustStyle(styleConfig))
                    .setOnViewStateCallback(object : PopupInterface.OnViewStateCallback {
                        // The lambda captures the resolved position, so the inflated root matches
                        // setPosition. With attachToRoot false, the view is returned unattached to
                        // container.
                        override fun onCreateView(popup: Popup, inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {
                            return inflater.inflate(getBubbleLayoutRes(position), container, false)
                        }
                    })
                    .show()
        }

        /**
         * 无风格调整，直接使用给定布局弹出
         */
        fun showBubble(builder: Builder, @LayoutRes layoutRes: Int): Bubble {
            // The adapter is filled in only when none is set. No position, decoration or style is
            // applied here, so the caller must configure these on the builder.
            if (builder.mAdapter == null) {
                builder.setAdapter<Builder>(BubbleSimpleAdapter(builder))
            }
            return builder
                    .setOnViewStateCallback(object : PopupInterface.OnViewStateCallback {
                        override fun onCreateView(popup: Popup?, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                            return inflater.inflate(layoutRes, container, false)
                        }
                    })
                    .show()
        }
    }


}
