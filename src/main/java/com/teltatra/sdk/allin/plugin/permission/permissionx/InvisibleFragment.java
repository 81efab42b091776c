/*
 * Requests permissions and opens the settings page through a headless fragment that is looked up
 * by tag, so calls on the same activity share one instance. requestNow and forwardToSettingsNow
 * each store a single listener and then start the system step. The matching result method clears
 * that listener before calling it. PermissionInternal drives both paths.
 */
package com.teltatra.sdk.allin.plugin.permission.permissionx;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * 无界面的 Fragment，挂在游戏的 Activity 上：发起系统权限申请、打开应用设置页，并接收它们的结果。
 * 用 android.app.Fragment，游戏的 Activity 不必是 FragmentActivity。
 */
public class InvisibleFragment extends Fragment {
    private static final String TAG = "InvisibleFragment";
    private static final String FRAGMENT_TAG = "AllinPermissionFragment";
    private static final int REQUEST_CODE = 1;
    /**
     * Distinct codes keep permission results and activity results apart; callbacks with other
     * codes are ignored.
     */
    private static final int FORWARD_TO_SETTINGS_CODE = 2;

    /** 系统申请的结果，grantResults 与 permissions 一一对应。 */
    public interface RequestListener {
        void onRequestResult(String[] permissions, int[] grantResults);
    }

    /** 从设置页返回。 */
    public interface SettingsListener {
        void onBackFromSettings();
    }

    /**
     * One slot per kind of result: a second call before the first returns overwrites the earlier
     * listener, which then never hears back.
     */
    private RequestListener requestListener;
    private SettingsListener settingsListener;

    /**
     * 取到（没有则添加）挂在 activity 上的 Fragment。
     */
    public static InvisibleFragment attach(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment existed = fm.findFragmentByTag(FRAGMENT_TAG);
        if (existed instanceof InvisibleFragment) {
            return (InvisibleFragment) existed;
        }
        InvisibleFragment fragment = new InvisibleFragment();
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        // Runs the add now, so the new fragment is attached and getActivity works in the
        // requestNow or forwardToSettingsNow call that follows.
        fm.executePendingTransactions();
        return fragment;
    }

    public void requestNow(String[] permissions, RequestListener listener) {
        this.requestListener = listener;
        Flog.d(TAG, "request permissions, count=" + permissions.length);
        requestPermissions(permissions, REQUEST_CODE);
    }

    public void forwardToSettingsNow(SettingsListener listener) {
        this.settingsListener = listener;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI built from getPackageName opens this app's own details page.
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(intent, FORWARD_TO_SETTINGS_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && requestListener != null) {
            // The listener is cleared before it runs. A callback that starts a new request
            // therefore keeps its new listener, and a repeated delivery finds null and is dropped.
            RequestListener listener = requestListener;
            requestListener = null;
            listener.onRequestResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored: any return counts, and the caller rereads the grant
        // state itself.
        if (requestCode == FORWARD_TO_SETTINGS_CODE && settingsListener != null) {
            SettingsListener listener = settingsListener;
            settingsListener = null;
            listener.onBackFromSettings();
        }
    }
}
