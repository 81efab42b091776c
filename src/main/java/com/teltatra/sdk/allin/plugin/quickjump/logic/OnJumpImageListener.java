package com.teltatra.sdk.allin.plugin.quickjump.logic;

/**
 * 跳转图片弹窗/轮播的操作回调。index 为图片位置，轮播整体关闭时为 -1。
 */
public interface OnJumpImageListener {

    /**
     * 点击图片，去跳转
     */
    void onPhotoClick(int index);

    /**
     * 关闭弹窗（关闭按钮或返回键）
     */
    void onPhotoCancel(int index);

    /**
     * 勾选或取消"今日不再弹出"
     */
    void onNoMoreShowTodaySelected(int index, boolean selected);

    /**
     * 图片加载失败
     */
    void onImageLoadFailure(String url);
}
