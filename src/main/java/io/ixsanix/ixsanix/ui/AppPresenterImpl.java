/*
 * Joins the drawer view, the router and the security manager. Navigation clicks become router
 * calls, and session events become logged-in or logged-out updates on the view. start registers
 * this object as both the navigation listener and a session listener, and stop undoes both, so
 * each start needs a matching stop. refresh calls start and then picks the drawer state from
 * isSecure.
 */
package io.ixsanix.ixsanix.ui;

import b.c.b.c;

import io.ixsanix.ixsanix.R;
import io.ixsanix.ixsanix.web.SecurityManager;
import io.ixsanix.ixsanix.web.SessionListener;
import io.ixsanix.ixsanix.web.UserInfo;

public final class AppPresenterImpl implements SessionListener, AppPresenter, AppView.NavigationListener {
    private final AppView appView;
    private final AppRouter appRouter;
    private final SecurityManager securityManager;

    @Override
    public void onPanelOpened() {
        this.appView.showLoggedIn();
    }

    @Override
    public void onNavigationItemSelected(int id) {
        // Each known menu id hands off to the router, which in MainActivity loads a page; unknown
        // ids reach default and are ignored.
        switch (id) {
            case R.id.nav_help:
                this.appRouter.showHelp();
                return;
            case R.id.nav_history:
                this.appRouter.showHistory();
                return;
            case R.id.nav_login:
                this.appRouter.showLogin();
                return;
            case R.id.nav_logout:
                this.appRouter.logout();
                return;
            case R.id.nav_panel:
                this.appRouter.showPanel();
                return;
            case R.id.nav_referrals:
                this.appRouter.showReferrals();
                return;
            case R.id.nav_settings:
                this.appRouter.showSettings();
                return;
            default:
                return;
        }
    }

    @Override
    public void onUserInfo(UserInfo userData) {
        c.b(userData, "userData");
        this.appView.showUserData(userData);
    }

    @Override
    public void onLoginOpened() {
        this.appView.showLoggedOut();
    }

    @Override
    public void start() {
        this.appView.setNavigationListener(this);
        // refresh also calls start, so this can run while already registered. The list keeps this
        // presenter once, so the one remove in stop unregisters it.
        if (!this.securityManager.getSessionListeners().contains(this)) {
            this.securityManager.getSessionListeners().add(this);
        }
    }

    @Override
    public void stop() {
        this.appView.clearNavigation();
        // List.remove leaves the list unchanged when this presenter is absent, so a second stop
        // changes nothing there.
        this.securityManager.getSessionListeners().remove(this);
    }

    @Override
    public void refresh() {
        start();
        // This only sets the state at refresh time; onPanelOpened and onLoginOpened can switch it
        // again later.
        if (this.securityManager.isSecure()) {
            this.appView.showLoggedIn();
        } else {
            this.appView.showLoggedOut();
        }
    }

    /**
     * MainActivity passes the same MainScreen as both the view and the security manager, and
     * passes itself as the router.
     */
    public AppPresenterImpl(AppView appView, AppRouter appRouter, SecurityManager securityManager) {
        c.b(appView, "appView");
        c.b(appRouter, "appRouter");
        c.b(securityManager, "securityManager");
        this.appView = appView;
        this.appRouter = appRouter;
        this.securityManager = securityManager;
    }
}
