package io.ixsanix.ixsanix.web;

/**
 * loadUrl tells page listeners before the navigation begins.
 */
public interface WebBrowser {

  void loadUrl(String url);

  public interface PageListener {

    void onNavigationStart();

    void onPageFinished();
  }
}
