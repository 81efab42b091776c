/*
 * Shows a one-button tip view whose title and message come from the Bundle under KEY_TIP and
 * KEY_MESSAGE; a blank title or message hides its TextView instead of showing an empty line. The
 * button label and click listener come from setPositiveButton. A click runs the listener, if any,
 * and then closes the view, and the back key is ignored.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;

/**
 * 简单提示对话框
 */
public class TipDialogView extends KwaiFrameView {

    public static final String KEY_TIP = "tip";
    public static final String KEY_MESSAGE = "message";
    private SingleClickListener mPositiveClickListener;
    /**
     * Starts empty, so the button has no label unless setPositiveButton is called before initView.
     */
    private String mPositiveText = "";

    public TipDialogView(Bundle params) {
        super(params);
    }

    @Override
    protected View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(
                ResUtil.getLayout(getActivity(), "allin_teltatra_antiaddiction_simple_tip"), null);
    }

    @Override
    protected void initView() {
        View rootView = getRootView();
        Activity activity = getActivity();
        Bundle params = getParams();

        // With no Bundle both stay null, and TextUtils.isEmpty treats null as empty, so the title
        // and message are both hidden.
        String tip = null, message = null;
        if (params != null) {
            tip = params.getString(KEY_TIP, "");
            message = params.getString(KEY_MESSAGE, "");
        }
        //title
        TextView tvTitle = rootView.findViewById(ResUtil.getId(activity, "tv_dialog_title"));
        TextView tvMessage = rootView.findViewById(ResUtil.getId(activity, "tv_dialog_message"));
        if (TextUtils.isEmpty(tip)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(tip);
        }
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
        //positive button;
        TextView tvPositiveBtn = rootView.findViewById(ResUtil.getId(activity, "tv_dialog_ok"));
        // The label is copied here once, so calling setPositiveButton after initView will not
        // change it. The listener, however, is read from the field at click time, so a listener
        // set later is still used.
        tvPositiveBtn.setText(mPositiveText);
        tvPositiveBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The caller's listener runs before finish(), so it still sees the view open.
                if (mPositiveClickListener != null) {
                    mPositiveClickListener.onClick(v);
                }
                Flog.d("tip", "confirm");
                finish();
            }
        });
    }

    public void setPositiveButton(String text, SingleClickListener listener) {
        this.mPositiveText = text;
        this.mPositiveClickListener = listener;
    }

    @Override
    protected String groupId() {
        return "antiaddiction_simple";
    }

    @Override
    protected String viewId() {
        return "antiaddiction_simple_tips";
    }

    /**
     * Left empty so the back key does nothing; in this class the button is the way to close the
     * view.
     */
    @Override
    protected void onBackPressed() {
    }
}
