/*
 * Lazily created singleton that bridges a web page's file chooser to the system image picker.
 * showImagePickerV5 keeps the page's callback and starts the chooser with REQUEST_CODE_PICK_IMAGE.
 * The host activity must forward its onActivityResult here, or the stored callback is answered
 * only when the next pick starts. answer is the one exit: it takes the callback out of the field
 * and calls it once.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * 网页选择图片：打开系统图片选择，结果交回网页的 ValueCallback。The callback is always answered
 * once: with the picked images, or null on cancel or when no picker can be opened.
 */
public class FilePicker {

    private static final String TAG = "FilePicker";
    /**
     * onActivityResult ignores any other request code, so the host can forward every result here.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 0x4B53;

    private static volatile FilePicker instance;
    /**
     * Holds at most one pending page callback; answer clears it before calling, so no callback is
     * answered twice.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public static FilePicker ins() {
        if (instance == null) {
            synchronized (FilePicker.class) {
                if (instance == null) {
                    instance = new FilePicker();
                }
            }
        }
        return instance;
    }

    public void showImagePickerV5(Activity activity, ValueCallback<Uri[]> filePathCallback) {
        // A pick still open is answered first, so the page never waits forever.
        answer(null);
        mFilePathCallback = filePathCallback;
        if (activity == null) {
            Flog.e(TAG, "showImagePickerV5: no activity");
            // The callback stored just above is answered with null at once, so to the page a
            // missing activity looks like a cancel.
            answer(null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // With several images picked, the Uris arrive in the result's ClipData; a single pick may
        // come only through getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Flog.e(TAG, "showImagePickerV5: " + e.getMessage());
            answer(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_IMAGE) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Multi-select fills ClipData. For example, three picked images give a three-element
            // array in ClipData order.
            if (clipData != null && clipData.getItemCount() > 0) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        // Cancel, any other result code, or a result with neither ClipData nor data all answer
        // null.
        answer(result);
    }

    private void answer(Uri[] result) {
        // Cleared before the call, so a callback that starts a new pick from inside onReceiveValue
        // keeps its new callback.
        ValueCallback<Uri[]> callback = mFilePathCallback;
        mFilePathCallback = null;
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }
}
