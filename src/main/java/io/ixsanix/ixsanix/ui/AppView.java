/*
 * Drawer-side view: it switches between logged-in and logged-out states, shows user data and
 * forwards menu clicks to a single listener.
 */
package io.ixsanix.ixsanix.ui;

import io.ixsanix.ixsanix.web.UserInfo;

public interface AppView {
    void clearNavigation();

    void setNavigationListener(NavigationListener navigationListener);

    void showLoggedIn();

    void showLoggedOut();

    void showUserData(UserInfo userInfo);

    public interface NavigationListener {
        void onNavigationItemSelected(int id);
    }
}
