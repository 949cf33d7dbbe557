/*
 * Receives session events from the web layer: user details sent back from the panel page, and the
 * start of loading the login or panel page.
 */
package io.ixsanix.ixsanix.web;

public interface SessionListener {
  void onUserInfo(UserInfo user);

  /**
   * WebBrowserClient calls this and onPanelOpened from onPageStarted, before it updates its
   * current URL.
   */
  void onLoginOpened();

  void onPanelOpened();
}
