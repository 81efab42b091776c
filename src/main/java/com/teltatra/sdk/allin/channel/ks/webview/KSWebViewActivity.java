/*
 * Full-screen activity that shows one URL in a KwaiWebView, with an optional title bar and close
 * button. onCreate parses the Bundle given to start in processIntent, adding the SDK theme to the
 * URL. initView then builds the UI, installs either a reflected IWebViewProxy or a plain
 * WebViewClient, and loads the page. Callers can later change the title or close button, and once
 * updateCloseBtn has run, close reports logoff success and logs out.
 */
package com.teltatra.sdk.allin.channel.ks.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.JavaCalls;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinFullScreenActivity;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.KSAccountCallbackManager;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.logoff.LogoffResult;

import java.util.HashMap;
import java.util.Map;

public class KSWebViewActivity extends AllinFullScreenActivity {

  private static final String TAG = "KSWebViewActivity";

  public static final String EXTRA_URL = "extra_url";
  public static final String EXTRA_TITLE = "extra_title";
  public static final String EXTRA_COOKIES = "extra_cookies";
  public static final String EXTRA_NEED_SHOW_CLOSE = "extra_need_show_close";
  public static final String EXTRA_NEED_SHOW_TITLE = "extra_need_show_title";
  /**
   * Fully qualified name of an IWebViewProxy subclass, created by reflection in initWebView.
   */
  public static final String EXTRA_WEBVIEW_PROXY_IMPL = "extra_webview_proxy_impl";

  private KwaiWebView kwaiWebView;
  private String originUrl;
  private ImageView close;
  private TextView titleTV;
  private String titleStr;
  private boolean needShowTitleLayout;
  private boolean needShowCloseLayout;
  private IWebViewProxy webViewProxy;
  private String webViewProxyImplClassPath = "";
  private HashMap<String, String> cookiesMap = new HashMap<>();
  /**
   * Set by updateCloseBtn. It makes the close button report logoff and log out before finishing,
   * instead of just finishing.
   */
  private boolean isLogoffFinished = false;

  /**
   * All options travel in bundle, keyed by the EXTRA_ constants plus "allin_sdk_theme".
   */
  public static void start(final Context context, final Bundle bundle) {
    Intent intent = new Intent(context, KSWebViewActivity.class);
    intent.putExtras(bundle);
    context.startActivity(intent);
    if (bundle != null) {
      Flog.d(TAG, "start:" + bundle.toString());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    displayCutoutModeShortEdges();
    setContentView(ResUtil.getLayout(this, "allin_teltatra_kssdk_web_layout"));
    // Extras must be parsed before initView, which reads the URL, title and visibility flags they
    // set.
    processIntent(getIntent());
    initView();
  }

  private void displayCutoutModeShortEdges() {
    Window window = getWindow();
    if (window == null) {
      return;
    }
    WindowManager.LayoutParams lp = window.getAttributes();
    // Short-edges cutout mode exists only from Android P; on older versions the attributes are
    // written back unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      lp.layoutInDisplayCutoutMode
          = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    window.setAttributes(lp);
  }

  /**
   * 初始化View
   */
  private void initView() {
    kwaiWebView = findViewById(ResUtil.getId(this, "webview"));
    ImageView back = findViewById(ResUtil.getId(this, "back_iv"));
    close = findViewById(ResUtil.getId(this, "close_iv"));
    titleTV = findViewById(ResUtil.getId(this, "title_tv"));
    // A title from the extras takes priority; onReceivedTitle below fills the bar only when none
    // was given.
    if (!TextUtils.isEmpty(titleStr)) {
      titleTV.setText(titleStr);
    }
    kwaiWebView.setWebListener(new KwaiWebView.WebListenerImpl() {
      @Override
      public void onReceivedTitle(String title) {
        if (!TextUtils.isEmpty(titleStr)) {
          return;
        }
        if (TextUtils.isEmpty(title)) {
          return;
        }
        titleTV.setText(title);
      }
    });

    // Back walks the web view's history first and closes the activity only when there is nothing
    // to go back to.
    back.setOnClickListener(new SingleClickListener() {
      @Override
      protected void onSingleClick(View view) {
        if (kwaiWebView.getWebView().canGoBack()) {
          kwaiWebView.getWebView().goBack();
        } else {
          finish();
        }
      }
    });

    if (needShowCloseLayout) {
      close.setVisibility(View.VISIBLE);
    }

    if (!needShowTitleLayout) {
      View view = findViewById(ResUtil.getId(this, "title_bar"));
      view.setVisibility(View.GONE);
    }

    // With no URL, the activity finishes before any web view setup or close listener is installed.
    if (TextUtils.isEmpty(originUrl)) {
      finish();
      return;
    }

    // The origin URL is set before initWebView because the proxy's cookie sync reads it from the
    // view. The page loads only after the client and cookies are in place.
    kwaiWebView.setOriginUrl(originUrl);
    initWebView();
    kwaiWebView.getWebView().loadUrl(originUrl);

    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Once updateCloseBtn has run, close builds a LogoffResult with code 1 and the current
        // login type. It delivers that through KSAccountCallbackManager, then logs out via
        // KSOAuthLoginManager before finishing.
        if (isLogoffFinished) {
          Flog.d(TAG, "logoutAccountResult:onSuccess");
          LoginType loginType =
              KSOAuthLoginManager.getInstance().getLoginSuccessResult().getLoginType();
          LogoffResult logoffResult =
              new LogoffResult(1, "logoff success", loginType);
          KSAccountCallbackManager.getInstance().onLogoffResult(logoffResult);
          KSOAuthLoginManager.getInstance().logout(true);
        }
        finish();
      }
    });
  }

  /**
   * 初始化WebView
   */
  private void initWebView() {
    // With a class name from the extras, the proxy is created by reflection and does the client
    // setup. If creation fails, webViewProxy stays null and no client is set here. Without a name,
    // a plain WebViewClient keeps navigation inside this web view.
    if (!TextUtils.isEmpty(webViewProxyImplClassPath)) {
      try {
        Class<?> clazz = Class.forName(webViewProxyImplClassPath);
        webViewProxy = (IWebViewProxy) JavaCalls.newInstance(clazz);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }else{
      kwaiWebView.getWebView().setWebViewClient(new WebViewClient());
    }
    if (webViewProxy != null) {
      webViewProxy.initWebView(kwaiWebView, this, cookiesMap);
    }
  }

  /**
   * 读取并解析传入的参数
   */
  private void processIntent(Intent intent) {
    try {
      Bundle bundle = intent.getExtras();
      if (bundle == null) {
        return;
      }
      originUrl = bundle.getString(EXTRA_URL);

      // The theme defaults to "teltatra" and is joined with & when the URL already has a query, so
      // "page?x=1" becomes "page?x=1&allin_sdk_theme=teltatra", and "page" gets "?".
      String theme = bundle.getString("allin_sdk_theme", "teltatra");

      if (originUrl.contains("?")) {
        originUrl += "&allin_sdk_theme=" + theme;
      } else {
        originUrl += "?allin_sdk_theme=" + theme;
      }

      Flog.d(TAG, "url:" + originUrl);

      titleStr = bundle.getString(EXTRA_TITLE);
      needShowTitleLayout = bundle.getBoolean(EXTRA_NEED_SHOW_TITLE, true);
      needShowCloseLayout = bundle.getBoolean(EXTRA_NEED_SHOW_CLOSE, false);
      webViewProxyImplClassPath = bundle.getString(EXTRA_WEBVIEW_PROXY_IMPL, "");
      // Cookies are taken only when the extra is a Map, such as a serialized HashMap. Any other
      // value is ignored.
      Object cookie = bundle.getSerializable(EXTRA_COOKIES);
      if (cookie instanceof Map) {
        cookiesMap.putAll((Map) cookie);
      }
    } catch (Exception e) {
      // A failure here leaves later fields at their defaults. If originUrl stays unset, initView
      // finishes the activity.
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    if (kwaiWebView != null && kwaiWebView.getWebView().canGoBack()) {
      kwaiWebView.getWebView().goBack();
      return;
    }
    super.onBackPressed();
  }

  /**
   * 刷新标题栏
   */
  public void refreshTitle(String url) {
    // Reads the title from the URL's "name" query parameter, so "page?name=Help" shows Help.
    // Nothing changes when the title bar is hidden, the parameter is empty, or the view is not yet
    // found.
    if (!needShowTitleLayout) {
      return;
    }
    try {
      Uri uri = Uri.parse(url);
      String name = uri.getQueryParameter("name");
      Flog.e(TAG, "title:" + name);
      if (TextUtils.isEmpty(name)) {
        return;
      }
      if (titleTV == null) {
        return;
      }
      titleTV.setVisibility(View.VISIBLE);
      titleTV.setText(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void updateCloseBtn(boolean hide) {
    // Any call marks logoff as finished, whatever hide is; hide only sets visibility. close must
    // already exist, so this must run after onCreate.
    isLogoffFinished = true;
    close.setVisibility(hide ? View.GONE : View.VISIBLE);
  }

  public void showCloseBtn() {
    if (close != null) {
      close.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (webViewProxy != null) {
      webViewProxy.onDestroy();
    }
  }

}
