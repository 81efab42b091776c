/*
 * Loads the review implementation by reflection on the first init and forwards openReview to it.
 * If the class cannot be loaded or instantiated, the field stays null and init returns without
 * calling any template. In that case every openReview reports CODE_REVIEW_FAILED instead. Only
 * init loads the template, so openReview fails until init has run successfully.
 */
package com.teltatra.sdk.allin.channel.ks;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.channel.ks.interfaces.IReviewTemplate;
import com.teltatra.sdk.allin.channel.ks.interfaces.OnOpenReviewListener;

/**
 * 评价系统入口。评价实现按类名加载（与登录插件相同的方式），不存在时评价不可用。
 */
public class KSOpenReviewManager {

    private static final String TAG = "KSOpenReviewManager";

    /**
     * 评价实现类名
     */
    private static final String REVIEW_TEMPLATE_CLASS = "com.teltatra.sdk.allin.channel.ks.review.TapTapReviewImpl";

    /**
     * 评价失败结果码
     */
    public static final int CODE_REVIEW_FAILED = 20053;

    private IReviewTemplate mReviewTemplate;

    private KSOpenReviewManager() {
    }

    public static KSOpenReviewManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final KSOpenReviewManager INSTANCE = new KSOpenReviewManager();
    }

    public void init(Context context) {
        // A later init reuses the template already loaded and only calls its init again with the
        // new context.
        if (mReviewTemplate == null) {
            try {
                // Needs a public no-argument constructor. If the class does not implement
                // IReviewTemplate, the cast fails, and that error is caught below as well.
                mReviewTemplate = (IReviewTemplate) Class.forName(REVIEW_TEMPLATE_CLASS).newInstance();
            } catch (Throwable e) {
                Flog.d(TAG, "no review template: " + e.getMessage());
                return;
            }
        }
        mReviewTemplate.init(context);
    }

    public void openReview(OnOpenReviewListener listener) {
        if (mReviewTemplate == null) {
            // With a null listener, the failure goes unreported.
            if (listener != null) {
                listener.onFailed(CODE_REVIEW_FAILED, "review not supported");
            }
            return;
        }
        mReviewTemplate.openReview(listener);
    }
}
