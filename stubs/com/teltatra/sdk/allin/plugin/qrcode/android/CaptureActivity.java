package com.teltatra.sdk.allin.plugin.qrcode.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in of the QR scanner plugin's camera page (plugin.qrcode.android.CaptureActivity): not the
 * real scanner, which reads the camera. It returns, as the real page does (request code 10000,
 * extra "codedContent"), the text of the code it is shown with {@link #showCode}; with no code
 * shown it returns RESULT_CANCELED, as when the user backs out.
 */
public class CaptureActivity extends Activity {

    public static final int REQUEST_CODE = 10000;
    public static final String EXTRA_CODED_CONTENT = "codedContent";

    private static String sCodeText;

    /**
     * The text of the code held in front of the camera for the next scan.
     */
    public static void showCode(String codeText) {
        sCodeText = codeText;
    }

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = sCodeText;
        sCodeText = null;
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODED_CONTENT, code));
        }
        finish();
    }
}
