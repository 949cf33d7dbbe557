/*
 * Lifecycle the activity drives: start when shown, stop when hidden, refresh to redraw the login
 * state.
 */
package io.ixsanix.ixsanix.ui;

public interface AppPresenter {
    void refresh();

    void start();

    void stop();
}
