/*
 * Shows a URL passed in by start() in a full-screen WebView, with a thin progress bar and a close
 * button laid over it. onCreate builds the view tree in code, calls setupWebView to apply settings
 * and clients, then loads the intent's URL or finishes when none is given. The WebViewClient shows
 * and hides the progress bar around each page load, and the WebChromeClient feeds it progress
 * values. Back walks the page history before leaving, and onDestroy tears the WebView down.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class WebViewActivity extends Activity {
  
    private static final String TAG = "WebViewActivity";
    /**
     * Intent extra key shared by start(), which writes the URL, and onCreate, which reads it back.
     */
    public static final String EXTRA_URL = "url";
  
    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton closeButton;
  
    /**
     * Launches from the given activity's task; the activity itself checks the URL and closes again
     * if it is null or empty.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }
  
     /**
     * 创建一个包装HTML页面（提供完整文档上下文）
     */
    private String createWrapperHtml(String url) {
        return "<!DOCTYPE html>\n" +
               "<html>\n" +
               "<head>\n" +
               "    <meta charset=\"UTF-8\">\n" +
               "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\">\n" +
               "    <title>Loading...</title>\n" +
               "    <style>\n" +
               "        body { margin: 0; padding: 20px; background: #1a1a1a; color: #fff; \n" +
               "            font-family: -apple-system, BlinkMacSystemFont, sans-serif;\n" +
               "            display: flex; flex-direction: column; align-items: center; \n" +
               "            justify-content: center; height: 100vh; text-align: center; }\n" +
               "        .loader { border: 2px solid #333; border-top: 2px solid #007AFF;\n" +
               "            border-radius: 50%; width: 40px; height: 40px; \n" +
               "            animation: spin 1s linear infinite; margin-bottom: 20px; }\n" +
               "        @keyframes spin { 0% { transform: rotate(0deg); } 100% { transform: rotate(360deg); } }\n" +
               "    </style>\n" +
               "</head>\n" +
               "<body>\n" +
               "    <div class=\"loader\"></div>\n" +
               "    <div>Loading Game...</div>\n" +
               "    <script>\n" +
               "        setTimeout(function() {\n" +
               "            window.location.replace('" + url + "');\n" +
               "        }, 500);\n" +
               "    </script>\n" +
               "</body>\n" +
               "</html>";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested after super.onCreate but before setContentView below,
        // because Android throws if a window feature is requested once content has been added.
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 全屏（隐藏状态栏）并保持屏幕常亮
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        // FrameLayout draws children in the order they are added, so the progress bar and the
        // close button added after the WebView sit on top of it.
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(0xFF000000);
  
        // 创建WebView
        webView = new WebView(this);
        // 仅在可调试构建中允许调试WebView
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.addView(webView, webViewParams);
  
        // 创建进度条
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Raw numbers in LayoutParams are pixels, so the bar is 8 pixels tall across the full
        // width. setMax(100) matches the 0 to 100 range that onProgressChanged reports.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                8
        );
        progressBar.setMax(100);
        layout.addView(progressBar, progressParams);
  
        // 创建关闭按钮
        closeButton = new ImageButton(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(0x80000000);
        closeButton.setPadding(20, 20, 20, 20);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The margins are also in pixels and put the button near the top-left corner, below the
        // bar.
        closeParams.topMargin = 50;
        closeParams.leftMargin = 20;
        layout.addView(closeButton, closeParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() ends the activity, and onDestroy then stops and destroys the WebView.
                finish();
            }
        });
  
        // setupWebView runs after webView is created and before loadUrl, so the cookie, settings
        // and client setup already apply to the first page.
        setContentView(layout);
  
        // 配置WebView
        setupWebView();
  
        // 加载URL
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty extra closes the activity at once without loading anything.
        if (url != null && !url.isEmpty()) {
            Log.d(TAG, "Loading URL: " + url);
            webView.loadUrl(url);
        } else {
            Log.e(TAG, "No URL provided");
            finish();
        }
    }
  
    private void setupWebView() {
        // 启用Cookie管理
        final CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled per WebView, which is why setupWebView needs webView to
        // exist already.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
  
        // WebView设置
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes every load ignore the cache and fetch from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // These two let the page's viewport meta tag control the layout, with the page zoomed out
        // to fit the screen width at first.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // Pinch zoom works, but no on-screen zoom buttons are drawn.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
  
        // 关键设置：媒体播放
        settings.setMediaPlaybackRequiresUserGesture(false);
  
        // 允许JavaScript打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
  
        // 关闭多窗口支持
        settings.setSupportMultipleWindows(false);
  
        // 允许地理位置
        settings.setGeolocationEnabled(true);
  
        // 文件URL中的脚本不可跨源访问其他文件或网络资源
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
  
        // 设置用户代理
        String userAgent = settings.getUserAgentString();
        // The default agent string is kept and only gains the " Mobile Safari/537.36" suffix.
        settings.setUserAgentString(userAgent + " Mobile Safari/537.36");
  
        // 禁止混合内容：HTTPS页面不加载HTTP资源
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
  
        // WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "Page started: " + url);
                // The bar reappears at the start of each page load and is hidden again in
                // onPageFinished, so redirects toggle it once per page.
                progressBar.setVisibility(View.VISIBLE);
            }
  
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "Page finished: " + url);
                progressBar.setVisibility(View.GONE);
            }
  
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are only logged; the failed page stays on screen, and a main-frame
                // failure gets one more log line but no retry or close.
                String errorUrl = request.getUrl().toString();
                int errorCode = error.getErrorCode();
                Log.e(TAG, "WebView Error - URL: " + errorUrl + ", Code: " + errorCode +
                        ", Description: " + error.getDescription().toString());
                
                // 主框架错误
                if (request.isForMainFrame()) {
                    Log.e(TAG, "Main frame error! Code: " + errorCode);
                }
            }
  
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.w(TAG, "SSL Error: " + error.toString() + ", Primary error: " + error.getPrimaryError());
                // 证书无效时取消加载
                handler.cancel();
            }
  
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                String url = request.getUrl().toString();
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                // 允许所有URL在WebView内加载
                return false;
            }
        });
  
        // WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values from 0 to 100 map directly onto the bar because its maximum was set to
                // 100.
                progressBar.setProgress(newProgress);
            }
        });
    }
  
    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history, and only an empty history closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that failed before webView was assigned. Loading is
        // stopped before destroy, and super.onDestroy runs last.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
