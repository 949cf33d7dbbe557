/*
 * Gives the web layer a secure flag and the session listeners that page and bridge events are sent
 * to.
 */
package io.ixsanix.ixsanix.web;

import java.util.List;

public interface SecurityManager {

  boolean isSecure();

  /**
   * WebBrowserClient reads this list once in its constructor, while the user-data bridge asks for
   * it again on every call.
   */
  List<SessionListener> getSessionListeners();
}
