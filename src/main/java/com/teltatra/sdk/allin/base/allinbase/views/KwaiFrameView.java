/*
 * Base for an overlay screen that is drawn over an Activity's content or inside a dialog, and is
 * placed and tracked by KwaiFrameViewManager. attachActivity() must run first: it stores the
 * Activity weakly, marks the view attached, builds the root and then calls initView(). Unless
 * backgroundColor() returns -1, the root is wrapped in a full-size tinted FrameLayout. show(),
 * hide() and remove() change the root's visibility or parent through ThreadUtil.executeUI.
 * finish() asks the manager to drop this view by its group and view ids, and the manager then
 * calls remove() or dismisses the view's dialog.
 */
package com.teltatra.sdk.allin.base.allinbase.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;

import java.lang.ref.WeakReference;

public abstract class KwaiFrameView {

    private static final String TAG = "KwaiFrameView";

    /**
     * VIEW WILL SHOWN AS DIALOG STYLE
     */
    public static final int FLAG_USE_DIALOG_STYLE = 1;

    /**
     * Full screen
     */
    public static final int FLAG_FULL_SCREEN = 2;

    private final Bundle mParams;
    /**
     * Held weakly so that a frame view kept in the manager's list does not hold on to its
     * Activity; getActivity() returns null before attach and once the Activity is collected.
     */
    private WeakReference<Activity> mAttachedActivity;
    private View mRootView;
    /**
     * Set in attachActivity() and cleared in detachActivity(); the delayed showLoading() task
     * checks it, so no loading view appears after removal.
     */
    private boolean mIsAttach;
    /**
     * At most one at a time: showLoading() creates it only when it is null, and dismissLoading()
     * resets it to null.
     */
    private LoadingView mLoadingView;
    private int flags;

    public KwaiFrameView(Bundle args) {
        this.mParams = args;
    }

    protected Bundle getParams() {
        return mParams;
    }

    public String getGroupId() {
        return groupId();
    }

    public String getViewId() {
        return viewId();
    }

    protected void attachActivity(Activity activity) {
        // Must come before the root is built, because wrapFrameView() creates its FrameLayout from
        // getActivity().
        mAttachedActivity = new WeakReference<>(activity);
        mIsAttach = true;
        LanguageUtil.changeAppLanguage(activity);
        int backgroundColor = backgroundColor();
        // -1 means no mask: the subclass root is used as it is and the manager places it with
        // getLayoutParams(), gravity() and getMarginTop(). Any other colour wraps the root; for
        // example the default #88000000 covers the whole screen in black with alpha 0x88.
        if (backgroundColor == -1) {
            mRootView = onCreateRootView();
        } else {
            mRootView = wrapFrameView(backgroundColor);
        }

        // Runs after mRootView is set, so initView() can look up children through getRootView().
        initView();

    }

    /**
     * Walks the view tree depth first; Buttons and other TextView subclasses get the typeface, and
     * other leaf views are left as they are.
     */
    private void setTypefaceForTextViewsAndButtons(View v, Typeface typeface) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypefaceForTextViewsAndButtons(group.getChildAt(i), typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }

    protected void detachActivity() {
        mIsAttach = false;
    }

    public Activity getActivity() {
        return mAttachedActivity == null ? null : mAttachedActivity.get();
    }

    protected View getRootView() {
        return mRootView;
    }

    public boolean isAttachActivity() {
        return mIsAttach;
    }

    /**
     * 显示View
     */
    protected void show() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Needs a prior attachActivity(), because mRootView is null until then.
                mRootView.setVisibility(View.VISIBLE);
                // The manager moved this view to the top of its list; the screen follows.
                mRootView.bringToFront();
            }
        });
    }

    /**
     * 删除View
     */
    protected void remove() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a pending showLoading() task sees the view as detached and
                // creates nothing.
                detachActivity();
                dismissLoading();

                ViewParent viewParent = mRootView.getParent();
                // The root was never added or was already removed: nothing is detached and
                // onDetached() is not called.
                if (viewParent == null) {
                    Flog.d(TAG, "This view no parent, view id = " + mRootView.getId());
                    return;
                }
                ((ViewGroup) viewParent).removeView(mRootView);
                onDetached();
            }
        });
    }

    /**
     * 调用该方法销毁view
     */
    public void finish() {
        // Removal goes through the manager so that its list and dialog map are updated as well;
        // calling remove() directly would leave this view listed.
        KwaiFrameViewManager.getInstance().remove(getGroupId(), getViewId());
    }

    /**
     * 隐藏View
     */
    protected void hide() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // GONE means the root takes no space and getTopVisibleView() no longer counts it;
                // callBackUpperView() checks for GONE when it re-shows a view.
                mRootView.setVisibility(View.GONE);
            }
        });
    }

    protected void onDetached() {
    }

    /**
     * 处理回退事件
     */
    protected abstract void onBackPressed();

    protected abstract String groupId();

    protected abstract String viewId();

    /**
     * 初始化View 的内容
     */
    protected abstract void initView();

    /**
     * 创建根布局
     *
     * @return 根布局
     */
    protected abstract View onCreateRootView();

    /**
     * 背景颜色的设置
     *
     * @return 背景颜色
     */
    protected int backgroundColor() {
        // Default mask colour; override this to return -1 for an unwrapped root.
        return Color.parseColor("#88000000");
    }

    /**
     * 包装在FrameView，实现遮罩效果
     *
     * @param backgroundColor 背景颜色
     * @return 包装的View
     */
    private View wrapFrameView(int backgroundColor) {
        FrameLayout container = new FrameLayout(getActivity());
        container.setBackgroundColor(backgroundColor);
        // FILL_PARENT is the older name of MATCH_PARENT, so the mask fills its parent.
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        // The subclass's own params place its root inside the mask; without them the root is
        // centred with no top margin, given the default gravity() and getMarginTop().
        FrameLayout.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = gravity();
            params.topMargin = getMarginTop();
        }

        container.addView(onCreateRootView(), params);
        // An empty listener still makes the mask clickable, so taps on it are consumed and do not
        // reach the views below the overlay.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return container;
    }

    /**
     * Creates at most one loading view and only while attached. Show and dismiss are both delayed
     * by 200 ms, so a dismiss right after a show still runs after it.
     */
    public void showLoading(final boolean cancelOnTouchOutside) {
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                if (!isAttachActivity()) {
                    return;
                }
                if (mLoadingView == null) {
                    mLoadingView = LoadingView.show(getActivity(), cancelOnTouchOutside);
                }
            }
        }, 200L);
    }

    public void dismissLoading() {
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                // Null when showLoading() never created one, when it was already dismissed, or
                // when the view was not attached at the time the show task ran.
                if (mLoadingView != null) {
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        }, 200L);
    }

    /**
     * 自定义根布局的 FrameLayout.LayoutParams
     * 返回 null 时使用 gravity() 和 getMarginTop()
     *
     * @return LayoutParams
     */
    protected FrameLayout.LayoutParams getLayoutParams() {
        // Read both here and by KwaiFrameViewManager, which uses it to place an unwrapped root or
        // to size a wrap-content dialog.
        return null;
    }

    protected int getMarginTop() {
        return 0;
    }

    protected int gravity() {
        return Gravity.CENTER;
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    }
}
