/*
 * Drives a WebView for the miner.example site. It turns on JavaScript, registers the COMMON_JS
 * bridge, redirects sign-up links to the referral page, serves bundled stylesheets in place of the
 * site's own, and passes page and session events on to listeners. onPageStarted records
 * currentUrl, which resolveCssResponse and the bridge then read. onPageFinished runs script on the
 * panel page that calls the bridge back with the user's details. Page listeners hear about
 * navigation start only through loadUrl, and about page finish from the WebView.
 */
package io.ixsanix.ixsanix.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JavaScript is switched on in the constructor because the injected panel script and the COMMON_JS
 * bridge both depend on it.
 */
@SuppressLint({"SetJavaScriptEnabled"})
public final class WebBrowserClient extends WebViewClient implements WebBrowser {
  // Created empty here; callers register by adding to the list that getPageListeners returns.
  private final List<PageListener> pageListeners;
  // Taken from the security manager once at construction and reused by onPageStarted for every
  // navigation.
  private final List<SessionListener> sessionListeners;
  // Volatile because WebView calls shouldInterceptRequest and the bridge on background threads,
  // while onPageStarted writes this field on the UI thread.
  private volatile String currentUrl;
  private final WebView webView;
  private final AssetManager assetManager;
  private final SecurityManager securityManager;

  private final WebResourceResponse cssResponse(InputStream body) {
    // Wraps a bundled asset stream as a UTF-8 text/css response that WebView then reads in place
    // of the network body.
    return new WebResourceResponse("text/css", "UTF-8", body);
  }

  /** Replaces the site's stylesheets with the bundled ones, or returns null to load them normally. */
  private final WebResourceResponse resolveCssResponse(String url) {
    // The bootstrap check runs first, so a bootstrap URL off the sign-up, login and reset pages
    // returns null and loads from the network. It never falls through to the default.css or
    // styles.css tests.
    if(url.contains("bootstrap.min.css")) {
      // The bundled bootstrap is only used on the sign-up, login and reset pages
      String current = this.currentUrl;
      boolean onAuthPage = current != null && (current.contains("https://miner.example/r/REFERRAL_CODE") || current.contains("https://miner.example/login") || current.contains("https://miner.example/reset"));
      return onAuthPage?this.loadAsset("bootstrap.css"):null;
    } else{
      // default.css is tested before styles.css, so a URL whose text matches both names gets
      // default.css.
      return url.contains("default.css")?this.loadAsset("default.css"):(url.contains("styles.css")?this.loadAsset("styles.css"):null);
    }
  }

  private final WebResourceResponse loadAsset(String name) {
    WebResourceResponse response;
    // If the asset is missing or fails to open, the result is null and the caller falls back to
    // loading the stylesheet normally.
    try {
      InputStream body = this.assetManager.open(name);
      response = this.cssResponse(body);
    } catch (IOException e) {
      response = null;
    }

    return response;
  }

  /** Sends registration links to the referral sign-up page; null leaves the url as it is. */
  private final String redirectUrl(String url) {
    String redirect;
    if(url.contains("/register")) {
      redirect = "https://miner.example/r/REFERRAL_CODE";
    } else {
      redirect = "https://miner.example/r".equals(url)?"https://miner.example/r/REFERRAL_CODE":null;
    }

    return redirect;
  }

  // Returns the live list, not a copy, so adding to it changes who loadUrl and onPageFinished
  // notify.
  public List<PageListener> getPageListeners() {
    return this.pageListeners;
  }

  @Override
  public String getCurrentUrl() {
    return this.currentUrl;
  }

  @Override
  public void loadUrl(String url) {
    // Listeners hear onNavigationStart only for loads that go through this method. Redirects and
    // the script injected with view.loadUrl bypass it.
    Iterator<PageListener> iterator = this.getPageListeners().iterator();

    while(iterator.hasNext()) {
      WebBrowser.PageListener listener = iterator.next();
      listener.onNavigationStart();
    }

    this.webView.loadUrl(url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // Exact match, so the panel URL with a query or trailing path skips the injection, although
    // onPageStarted still reports it as the panel.
    if("https://miner.example/panel".equals(url)) {
      // Hands the user's name and avatar from the panel page to the COMMON_JS bridge
      view.loadUrl(
              "javascript:window.COMMON_JS.fetchUserData(document.getElementsByClassName(\'img-circle\')[0].alt, document.getElementsByClassName(\'img-circle\')[0].src);");
    }

    Iterator<PageListener> iterator = this.getPageListeners().iterator();

    while(iterator.hasNext()) {
      WebBrowser.PageListener listener = iterator.next();
      listener.onPageFinished();
    }

  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    Iterator<SessionListener> iterator;
    // Login needs an exact URL match, while the panel test below uses contains, so only the panel
    // fires for URLs with extra text.
    if("https://miner.example/login".equals(url)) {
      iterator = this.sessionListeners.iterator();

      while(iterator.hasNext()) {
        SessionListener listener = iterator.next();
        listener.onLoginOpened();
      }
    } else if(url != null) {
      if(url.contains("https://miner.example/panel")) {
        iterator = this.sessionListeners.iterator();

        while(iterator.hasNext()) {
          SessionListener listener = iterator.next();
          listener.onPanelOpened();
        }
      }
    }

    // Set after the listeners run, so a listener that calls getCurrentUrl during these callbacks
    // still sees the previous page's URL.
    this.currentUrl = url;
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    // String.valueOf turns a null request into the text "null", so resolveCssResponse always gets
    // a non-null string.
    WebResourceResponse response = this.resolveCssResponse(String.valueOf(request != null?request.getUrl():null));
    // A null from the resolver means the superclass decides, which lets WebView fetch the resource
    // itself.
    return response != null?response:super.shouldInterceptRequest(view, request);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    // A null URL is replaced with a non-null string so the contains checks in resolveCssResponse
    // cannot fail on null.
    WebResourceResponse response = this.resolveCssResponse(url != null?url:"");
    return response != null?response:super.shouldInterceptRequest(view, url);
  }

  // WebView calls this request-based overload on API 24 and later, and the String overload below
  // on older versions. Both share redirectUrl so they behave the same.
  @Override
  @TargetApi(Build.VERSION_CODES.N)
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    String url = request.getUrl().toString();
    boolean handled;
    String redirect = this.redirectUrl(url);
    if(redirect == null) {
      handled = super.shouldOverrideUrlLoading(view, request);
    } else {
      view.loadUrl(redirect);
      handled = true;
    }

    return handled;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean handled;
    String redirect = this.redirectUrl(url);
    if(redirect == null) {
      handled = super.shouldOverrideUrlLoading(view, url);
    } else {
      view.loadUrl(redirect);
      handled = true;
    }

    return handled;
  }

  public WebBrowserClient(WebView webView, AssetManager assetManager, SecurityManager securityManager) {
    super();
    this.webView = webView;
    this.assetManager = assetManager;
    this.securityManager = securityManager;
    this.pageListeners = new ArrayList<>();
    // The same session listeners also reach the bridge through securityManager, so listeners
    // receive user info as well as the login and panel events.
    this.sessionListeners = this.securityManager.getSessionListeners();
    WebSettings settings = this.webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    // Registered before any page loads, so the script that onPageFinished injects can find
    // window.COMMON_JS. The bridge gets this client so it can read currentUrl.
    this.webView.addJavascriptInterface(new UserDataBridge(this.securityManager, this),
            "COMMON_JS");
    this.webView.setWebChromeClient(new WebChromeClient());
    // Set last, after the settings and bridge are ready, so no page callbacks reach this client
    // before it is fully configured.
    this.webView.setWebViewClient(this);
  }
}
