/*
 * Keeps every attached KwaiFrameView in one process-wide ordered list whose last element is the
 * top, and maps each view shown inside a Dialog to that Dialog. add() and addToast() attach a
 * view, then either insert its root into the Activity's window or put it in a FullScreenDialog or
 * WrapContentDialog. show(), hide() and remove() look views up by group id and view id, then act
 * on the dialog, if there is one, and on the view. Back presses go to the topmost visible view.
 * show() moves a view to the list's end, which getTopView() and getTopVisibleView() read.
 */
package com.teltatra.sdk.allin.base.allinbase.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.dialog.WrapContentDialog;
import com.teltatra.sdk.allin.base.allinbase.views.view.FullScreenDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FrameView 管理
 */
public class KwaiFrameViewManager {

    private static final String TAG = "KwaiFrameViewManager";
    /**
     * Copy-on-write, so the for-each loops in hideAllViews() and removeAllViews() iterate a
     * snapshot and may remove entries while they loop. Its order is the stacking order: index
     * size-1 is the top.
     */
    private final CopyOnWriteArrayList<KwaiFrameView> mFrameViewList = new CopyOnWriteArrayList<>();
    /**
     * Only views added in dialog style get an entry; whether removeFrameView() finds an entry
     * decides between the dialog path and the plain remove path.
     */
    private final Map<KwaiFrameView, Dialog> mDialogMap = new HashMap<>();

    private KwaiFrameViewManager() {

    }

    public static KwaiFrameViewManager getInstance() {
        return Holder.INSTANCE;
    }

    public void add(Activity activity, KwaiFrameView frameView) {
        // The default flag is FLAG_FULL_SCREEN alone, which has no dialog bit, so the view goes
        // into the window unless the Activity is a NativeActivity.
        add(activity, frameView, KwaiFrameView.FLAG_FULL_SCREEN);
    }

    /**
     * 添加桢view
     *
     * @param activity  ${@link Activity}
     * @param frameView ${@link KwaiFrameView}
     * @param flag      ${@link KwaiFrameView#FLAG_USE_DIALOG_STYLE}
     *                  ${@link KwaiFrameView#FLAG_FULL_SCREEN}
     */
    public void add(final Activity activity, final KwaiFrameView frameView, final int flag) {
        if (activity == null) {
            Flog.d(TAG, "[add] this activity can not null");
            return;
        }
        if (frameView == null) {
            Flog.d(TAG, "[add] this frameView cannot null");
            return;
        }
        // Adding a view that is already listed only brings it to the top; it is not attached
        // twice.
        if (mFrameViewList.contains(frameView)) {
            show(frameView.getGroupId(), frameView.getViewId());
            return;
        }

        final boolean isNativeActivity = activity instanceof NativeActivity;
        // NativeActivity 或设置了 dialog 标志时以 dialog 形式显示
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // A second add() of the same view posted before this one ran.
                if (mFrameViewList.contains(frameView)) {
                    return;
                }
                // Attach before placing, because addViewStyle() and addDialogStyle() read
                // getRootView(), which attachActivity() creates.
                frameView.attachActivity(activity);
                // Flag examples: 1 gives a WrapContentDialog, 3 (both bits) gives a
                // FullScreenDialog, and 2 or 0 gives an in-window view. A NativeActivity with flag
                // 2 gets a FullScreenDialog, and with flag 0 a WrapContentDialog.
                if (isNativeActivity || (flag & KwaiFrameView.FLAG_USE_DIALOG_STYLE) != 0) {
                    addDialogStyle(activity, frameView, flag);
                } else {
                    addViewStyle(activity, frameView);
                }
                // A view is listed only after it is placed, so list order matches the order in
                // which roots were put on screen.
                mFrameViewList.add(frameView);
            }
        });
    }

    public void addToast(Activity activity, KwaiFrameView frameView, boolean isWelcome) {
        addToast(activity, frameView, isWelcome, 0);
    }

    public void addToast(final Activity activity, final KwaiFrameView frameView, final boolean isWelcome, final int flag) {

        if (activity == null) {
            Flog.d(TAG, "[addToast] this activity can not null");
            return;
        }

        if (frameView == null) {
            Flog.d(TAG, "[addToast] this frameView cannot null");
            return;
        }

        if (mFrameViewList.contains(frameView)) {
            show(frameView.getGroupId(), frameView.getViewId());
            return;
        }

        final boolean isNativeActivity = activity instanceof NativeActivity;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                frameView.attachActivity(activity);
                // On a NativeActivity a non-welcome toast goes into a dialog and a welcome toast
                // goes into the window; the dialog bit forces a dialog on any Activity. Both
                // dialog cases use addUEDialogStyle(), which always builds a WrapContentDialog.
                boolean isUeDialog = isNativeActivity && !isWelcome;
                boolean isDialog = (flag & KwaiFrameView.FLAG_USE_DIALOG_STYLE) != 0;
                if (isUeDialog || isDialog) {
                    addUEDialogStyle(activity, frameView);
                } else {
                    addViewStyle(activity, frameView);
                }
                mFrameViewList.add(frameView);
            }
        });
    }

    private void addViewStyle(Activity activity, KwaiFrameView frameView) {
        // Adding to the decor view stacks the root above the Activity's own layout;
        // android.R.id.content is the fallback when the decor view is not a ViewGroup.
        View rootView = activity.getWindow().getDecorView();
        ViewGroup viewGroup;
        if (rootView instanceof ViewGroup) {
            viewGroup = (ViewGroup) rootView;
        } else {
            viewGroup = activity.findViewById(android.R.id.content);
        }

        // Unwrapped roots get the subclass placement here. A wrapped root already placed its
        // content inside the mask, so the mask itself only needs to fill the parent.
        if (frameView.backgroundColor() == -1) {
            FrameLayout.LayoutParams params = frameView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = frameView.gravity();
                params.topMargin = frameView.getMarginTop();
            }
            viewGroup.addView(frameView.getRootView(), params);
        } else {
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            viewGroup.addView(frameView.getRootView(), contentParams);
        }
    }

    private void addDialogStyle(Activity activity, KwaiFrameView frameView, int flags) {
        Dialog dialog;
        ViewGroup.LayoutParams contentParams = null;

        // With the full-screen bit the layout params are ignored. Otherwise custom params set the
        // content size, and their left and top margins become window offsets: leftMargin 20 and
        // topMargin 40 give offsets 20 and 40.
        if ((flags & KwaiFrameView.FLAG_FULL_SCREEN) != 0) {
            dialog = new FullScreenDialog(activity);
        } else {
            dialog = new WrapContentDialog(activity);
            FrameLayout.LayoutParams params = frameView.getLayoutParams();
            if (params != null) {
                contentParams = new ViewGroup.LayoutParams(params.width, params.height);
                WrapContentDialog wrapContentDialog = (WrapContentDialog) dialog;
                wrapContentDialog.setXOffset(params.leftMargin);
                wrapContentDialog.setYOffset(params.topMargin);
            }
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // Back goes to the top visible frame view, whose onBackPressed() decides
                    // whether it finishes (and so dismisses its dialog).
                    return handleBackPressed();
                }
                return false;
            }
        });
        // Only the frame view closes the dialog, so that it never stays listed without a window.
        dialog.setCancelable(false);

        if (contentParams != null) {
            dialog.setContentView(frameView.getRootView(), contentParams);
        } else {
            dialog.setContentView(frameView.getRootView());
        }

        dialog.show();
        mDialogMap.put(frameView, dialog);
    }

    private void addUEDialogStyle(Activity activity, KwaiFrameView frameView) {
        Dialog dialog = new WrapContentDialog(activity);
        // The subclass params are passed as they are, margins included, and no offsets are set.
        if (frameView.getLayoutParams() != null) {
            dialog.setContentView(frameView.getRootView(), frameView.getLayoutParams());
        } else {
            dialog.setContentView(frameView.getRootView());
        }
        dialog.show();
        mDialogMap.put(frameView, dialog);
    }

    public void show(String groupId, String viewId) {
        KwaiFrameView frameView = getView(groupId, viewId);
        if (frameView == null) {
            Flog.d(TAG, "[show] not found groupId = " + groupId + " and viewId = " + viewId + " in the frameViewList");
            return;
        }

        // Reverses hideFrameView(): both the dialog window and the root's visibility are restored.
        Dialog dialog = mDialogMap.get(frameView);
        if (dialog != null) {
            dialog.show();
        }
        frameView.show();

        //重新设置frameView的顺序
        int size = mFrameViewList.size();
        int index = mFrameViewList.indexOf(frameView);
        // After remove() the list is one shorter, so inserting at size-1 appends; for example [A,
        // B, C] with A shown becomes [B, C, A].
        mFrameViewList.add(size - 1, mFrameViewList.remove(index));
    }

    public void hide(String groupId, String viewId) {
        KwaiFrameView frameView = getView(groupId, viewId);
        if (frameView == null) {
            Flog.d(TAG, "[hide] not found groupId = " + groupId + " and viewId = " + viewId + " in the frameViewList");
            return;
        }
        hideFrameView(frameView);
    }

    public void hideAllViews() {
        for (KwaiFrameView frameView : mFrameViewList) {
            if (frameView == null) {
                continue;
            }
            hideFrameView(frameView);
        }
    }

    public void hideAllViews(String groupId) {
        // Group members come back top first, so the topmost view is hidden first.
        List<KwaiFrameView> viewGroup = getViewGroup(groupId);
        for (KwaiFrameView frameView : viewGroup) {
            if (frameView != null) {
                hideFrameView(frameView);
            }
        }
    }

    private void hideFrameView(KwaiFrameView frameView) {
        Dialog dialog = mDialogMap.get(frameView);
        if (dialog != null) {
            dialog.hide();
        }
        // The root goes GONE on the dialog path too, so getTopVisibleView() skips it.
        frameView.hide();
    }

    public void remove(String groupId, String viewId) {
        KwaiFrameView frameView = getView(groupId, viewId);
        if (frameView != null) {
            removeFrameView(frameView);
            // removeFrameView() has already dropped the dialog map entry; the list entry goes
            // last.
            mFrameViewList.remove(frameView);
        }
    }

    public void removeAllViews(String groupId) {
        List<KwaiFrameView> viewGroup = getViewGroup(groupId);
        for (KwaiFrameView frameView : viewGroup) {
            if (frameView == null) {
                continue;
            }
            removeFrameView(frameView);
            mFrameViewList.remove(frameView);
        }

    }

    public void removeAllViews() {
        // The loop walks the list as it was when the loop began, so each removal leaves the
        // iteration unchanged.
        for (KwaiFrameView frameView : mFrameViewList) {
            if (frameView == null) {
                continue;
            }
            removeFrameView(frameView);
            mFrameViewList.remove(frameView);
        }
    }

    private void removeFrameView(KwaiFrameView frameView) {
        // Removing the entry also picks the path: a null result means the root sits in the window,
        // and frameView.remove() takes it out.
        Dialog dialog = mDialogMap.remove(frameView);
        if (dialog != null) {
            // The dialog path does not call frameView.remove(), so loading and the attach flag are
            // cleared here.
            frameView.dismissLoading();
            frameView.detachActivity();
            dialog.dismiss();
            // Runs right after dismiss(), the same order as the in-window path, where onDetached()
            // follows removeView().
            frameView.onDetached();
        } else {
            frameView.remove();
        }
    }

    public boolean handleBackPressed() {

        Flog.v(TAG, "handleBackPressed");
        if (mFrameViewList.isEmpty()) {
            return false;
        }
        KwaiFrameView frameView = getTopVisibleView();

        if (frameView == null) {
            return false;
        }

        // Returns true even when onBackPressed() keeps the view open, so the host treats the press
        // as handled whenever any frame view is visible.
        frameView.onBackPressed();
        return true;
    }

    public boolean contains(KwaiFrameView frameView) {
        return mFrameViewList.contains(frameView);
    }


    public KwaiFrameView getTopVisibleView() {
        for (int i = mFrameViewList.size() - 1; i >= 0; i--) {
            KwaiFrameView frameView = mFrameViewList.get(i);
            if (frameView == null) {
                continue;
            }

            // Views that are GONE through hide() or INVISIBLE are skipped; scanning from the end
            // returns the topmost visible one.
            if (frameView.getRootView().getVisibility() == View.VISIBLE) {
                return frameView;
            }
        }
        return null;
    }

    public KwaiFrameView getTopView() {
        int size = mFrameViewList.size();
        //列表为空时返回 null
        if (mFrameViewList.isEmpty()) {
            return null;
        }
        // The top in list order, whether visible or not.
        return mFrameViewList.get(size - 1);
    }

    public void callBackUpperView() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // retrieve top view and finish
                KwaiFrameView frameView = getTopView();
                if (frameView != null) {
                    // finish() takes the view out of the list at once, so the next getTopView()
                    // call returns the view below it.
                    frameView.finish();
                }

                frameView = getTopView();

                // Only views hidden through hide() are GONE, dialog views included, so those are
                // shown again here.
                if (frameView != null && frameView.getRootView().getVisibility() == View.GONE) {
                    show(frameView.getGroupId(), frameView.getViewId());
                }
            }
        });
    }

    /**
     * Collected from the top down, so callers act on the topmost member first. groupId must not be
     * null, since equals() is called on it.
     */
    private List<KwaiFrameView> getViewGroup(String groupId) {
        List<KwaiFrameView> groupViews = new ArrayList<>();
        for (int i = mFrameViewList.size() - 1; i >= 0; i--) {
            KwaiFrameView frameView = mFrameViewList.get(i);
            if (groupId.equals(frameView.getGroupId())) {
                groupViews.add(frameView);
            }
        }
        return groupViews;
    }

    private KwaiFrameView getView(String groupId, String viewId) {
        for (int i = mFrameViewList.size() - 1; i >= 0; i--) {
            KwaiFrameView frameView = mFrameViewList.get(i);
            // If two listed views share both ids, the topmost match wins; groupId and viewId must
            // not be null.
            if (groupId.equals(frameView.getGroupId()) && viewId.equals(frameView.getViewId())) {
                return frameView;
            }
        }
        return null;
    }

    private static class Holder {
        /**
         * Created when Holder is first loaded, that is on the first getInstance() call; the JVM
         * initialises the class once, so every caller gets the same instance.
         */
        public static final KwaiFrameViewManager INSTANCE = new KwaiFrameViewManager();
    }


}
