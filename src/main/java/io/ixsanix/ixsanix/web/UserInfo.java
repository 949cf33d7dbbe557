/*
 * Read-only user details, a username and an avatar URL, as passed in from the panel page.
 */
package io.ixsanix.ixsanix.web;

public interface UserInfo {

  String getUsername();

  String getAvatarUrl();
}
