/*
 * Navigation targets the presenter can ask for; MainActivity implements each one by loading a page
 * in the WebView. HOLDER points to one shared instance that has no members.
 */
package io.ixsanix.ixsanix.ui;

public interface AppRouter {
    AppRouterHolder HOLDER = AppRouterHolder.INSTANCE;

    void logout();

    void showHelp();

    void showHistory();

    void showLogin();

    void showPanel();

    void showReferrals();

    void showSettings();

    public final class AppRouterHolder {
        static final AppRouterHolder INSTANCE = new AppRouterHolder();

        private AppRouterHolder() {
        }
    }
}
