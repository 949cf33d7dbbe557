/*
 * Callback that takes one string value.
 */
package io.ixsanix.ixsanix.web;

public interface StringCallback {
  void accept(String t);
}
