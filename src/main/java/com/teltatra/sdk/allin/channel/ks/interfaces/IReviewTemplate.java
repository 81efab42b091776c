/*
 * A review provider receives a Context in init and reports openReview outcomes through
 * OnOpenReviewListener.
 */
package com.teltatra.sdk.allin.channel.ks.interfaces;

import android.content.Context;

/**
 * 评价系统的一种实现（例如 TapTap 评价）
 */
public interface IReviewTemplate {

    void init(Context context);

    void openReview(OnOpenReviewListener listener);
}
