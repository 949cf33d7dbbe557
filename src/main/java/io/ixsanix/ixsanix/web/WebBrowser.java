package io.ixsanix.ixsanix.web;

/**
 * loadUrl tells page listeners before the navigation begins.
 */
public interface WebBrowser {

  void loadUrl(String url);

  /** The URL of the page that last started loading in the main frame, or null before any. */
  String getCurrentUrl();

  public interface PageListener {

    void onNavigationStart();

    void onPageFinished();
  }
}
