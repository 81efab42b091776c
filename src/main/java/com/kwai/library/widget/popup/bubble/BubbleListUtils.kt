/*
 * Deprecated helpers that show white-themed list bubbles at the TOP or BOTTOM position. Each entry
 * point forces the white UI mode and the default item layout through applyWhiteStyle and then sets
 * the position. It then delegates to showBubble with the container layout that BubbleList maps to
 * that same position. showBubble behaves like BubbleList.showBubble: it supplies a default adapter
 * when none is set, inflates the given layout and shows the bubble.
 */
package com.kwai.library.widget.popup.bubble

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.kwai.library.widget.popup.R
import com.kwai.library.widget.popup.bubble.adapter.BubbleSimpleAdapter
import com.kwai.library.widget.popup.bubble.adjust.AdjustUiModeStyle
import com.kwai.library.widget.popup.common.Popup
import com.kwai.library.widget.popup.common.PopupInterface
import com.kwai.library.widget.popup.common.decoration.HorizontalItemDecoration
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

@Deprecated("废弃",
        replaceWith = ReplaceWith("使用BubbleList.applyStyle代替，针对强制Dark/Light的，推荐使用Popup.forceDark()\" +\n" +
                "        \"或者forceLight()"))
object BubbleListUtils {

    @Deprecated("废弃", ReplaceWith("BubbleList.applyStyle"))
    @JvmStatic
    fun showTopWhiteBubble(builder: Bubble.Builder): Bubble {
        // The TOP value is used for both the position and the layout lookup, so placement and the
        // inflated container match.
        val whiteBuilder = builder.applyWhiteStyle().setPosition(BubbleInterface.Position.TOP)
        return showBubble(whiteBuilder, BubbleList.getBubbleLayoutRes(BubbleInterface.Position.TOP))
    }

    @Deprecated("废弃", ReplaceWith("BubbleList.applyStyle"))
    @JvmStatic
    fun showBottomWhiteBubble(builder: Bubble.Builder): Bubble {
        // The same pairing as the top variant, using BOTTOM for both the position and the
        // container layout.
        val whiteBuilder = builder.applyWhiteStyle().setPosition(BubbleInterface.Position.BOTTOM)
        return showBubble(whiteBuilder, BubbleList.getBubbleLayoutRes(BubbleInterface.Position.BOTTOM))
    }

    /**
     * Unlike applyStyle, this overwrites mListItemLayout unconditionally, so a caller's item
     * layout is replaced. It also uses the one-argument addAdjustStyles to add AdjustUiModeStyle.
     */
    @JvmStatic
    private fun Bubble.Builder.applyWhiteStyle(): Bubble.Builder {
        mListItemLayout = R.layout.bubble_list_item_view
        mUiMode = BubbleInterface.UiMode.WHITE
        // The decoration is added only for horizontal lists that have no existing decorations.
        if (mListOrientation == RecyclerView.HORIZONTAL && mItemDecorations == null) {
            addItemDecoration(HorizontalItemDecoration())
        }
        return addAdjustStyles(AdjustUiModeStyle())
    }

    @JvmStatic
    fun showBubble(builder: Bubble.Builder, @LayoutRes layoutRes: Int): Bubble {
        // An existing adapter is kept; otherwise a BubbleSimpleAdapter built from this builder is
        // set.
        if (builder.mAdapter == null) {
            builder.setAdapter<Bubble.Builder>(BubbleSimpleAdapter(builder))
        }
        return builder
            .setOnViewStateCallback(object : PopupInterface.OnViewStateCallback {
                // With attachToRoot false, inflate returns the layout root unattached to
                // container.
                override fun onCreateView(popup: Popup?, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                    return inflater.inflate(layoutRes, container, false)
                }
            })
            .show()
    }

}
