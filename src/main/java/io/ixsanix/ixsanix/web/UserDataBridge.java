package io.ixsanix.ixsanix.web;

import android.webkit.JavascriptInterface;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Exposed to page JavaScript under the name COMMON_JS. It passes user details read from the page
 * on to every session listener.
 */
public final class UserDataBridge {

  public static final UserDataBridge.Companion Companion = new UserDataBridge.Companion(null);
  private final SecurityManager securityManager;
  private final WebBrowser webBrowser;

  public UserDataBridge(SecurityManager securityManager, WebBrowser webBrowser) {
    super();
    this.securityManager = securityManager;
    this.webBrowser = webBrowser;
  }

  public static final class UserInfoImpl implements UserInfo {
    final String username;
    final String avatarUrl;

    UserInfoImpl(String username, String avatarUrl) {
      this.username = username;
      this.avatarUrl = avatarUrl;
    }

    @Override
    public String getUsername() {
      return this.username;
    }

    @Override
    public String getAvatarUrl() {
      return this.avatarUrl;
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /** Called from the panel page's JavaScript with the user's name and avatar. */
  @JavascriptInterface
  public final void fetchUserData(String username, String avatarUrl) {
    // WebView runs JavaScript interface methods on its own background thread, not the UI thread.
    // Listeners that touch views must post that work themselves. Only the site's own pages may
    // send user details, so a call from a page on another host is ignored.
    String page = this.webBrowser.getCurrentUrl();
    if(page == null || !page.startsWith("https://miner.example/")) {
      return;
    }
    Iterator<SessionListener> iterator = this.securityManager.getSessionListeners().iterator();

    while(true) {
      if(!iterator.hasNext()) {
        return;
      }

      SessionListener listener = iterator.next();
      // Each listener gets its own UserInfo object, holding the two strings exactly as the page
      // sent them.
      listener.onUserInfo(new UserInfoImpl(username, avatarUrl));
    }
  }
}
