/*
 * Drives MainActivity through AppHost and checks what it shows: the drawer entries, the URL last
 * loaded into the WebView, the title, the registration toolbar item, back handling and the
 * spinner. The logged-in state comes from an HF cookie on the shared CookieManager. That cookie
 * must be set before AppHost is constructed, because the activity reads it on start. Navigation is
 * checked through ShadowWebView, which records the URLs passed to loadUrl rather than loading
 * pages.
 */
package io.ixsanix.ixsanix.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import io.ixsanix.ixsanix.AppHost;
import io.ixsanix.ixsanix.R;
import io.ixsanix.ixsanix.ResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These must equal, character for character, the URLs the activity passes to loadUrl.
     */
    private static final String LOGIN = "https://miner.example/login";
    private static final String SIGN_UP = "https://miner.example/r/REFERRAL_CODE";

    /** With no session cookie the app opens on the login page with the anonymous drawer. */
    @Test
    public void freshStartWithoutSessionShowsLoginPage() {
        AppHost app = new AppHost();
        Toolbar toolbar = app.activity.findViewById(ResourceIds.ViewIds.toolbar);
        assertNotNull(app.activity.getSupportActionBar());
        assertNotNull("drawer toggle", toolbar.getNavigationIcon());
        // Without a session, only login and help appear, in that order.
        assertEquals(asList(R.id.nav_login, R.id.nav_help), app.drawerEntries());
        // An anonymous user gets no header view in the drawer.
        assertEquals(0, app.navigation().getHeaderCount());
        assertEquals(LOGIN, app.shadowWebView().getLastLoadedUrl());
        assertEquals(app.title(R.string.login_page), app.activity.getTitle());

        // Recreated from saved state, as after a rotation, it opens the same way.
        app.recreate();
        // app.activity is now the recreated instance, so these checks read its views and not those
        // of the old activity.
        assertEquals(asList(R.id.nav_login, R.id.nav_help), app.drawerEntries());
        assertEquals(LOGIN, app.shadowWebView().getLastLoadedUrl());
        assertEquals(app.title(R.string.login_page), app.activity.getTitle());
    }

    /** Each drawer entry loads its page, sets its title and closes the drawer. */
    @Test
    public void drawerEntriesLoadTheirPages() {
        // Set before AppHost starts the activity, so it opens with the logged-in drawer.
        CookieManager.getInstance().setCookie("https://miner.example", "HF=session");
        AppHost app = new AppHost();
        // Each row holds a drawer item id, the URL it must load and the string id of the title it
        // must set.
        Object[][] entries = {
                {R.id.nav_panel, "https://miner.example/panel", R.string.panel_page},
                {R.id.nav_history, "https://miner.example/panel/history", R.string.history_page},
                {R.id.nav_referrals, "https://miner.example/panel/referrals/tools", R.string.referrals_page},
                {R.id.nav_settings, "https://miner.example/panel/settings", R.string.settings_page},
                {R.id.nav_help, "https://support.example/hc", R.string.help_page},
        };
        for (Object[] entry : entries) {
            // The drawer is opened without animation, so each pick starts from an open drawer and
            // the check below shows that picking closed it.
            app.drawer().openDrawer(GravityCompat.START, false);
            app.pick((Integer) entry[0]);
            assertEquals(entry[1], app.shadowWebView().getLastLoadedUrl());
            assertEquals(app.title((Integer) entry[2]), app.activity.getTitle());
            assertFalse(app.drawer().isDrawerOpen(GravityCompat.START));
        }
        // After logout, help stays in the anonymous drawer and login loads the login page with its
        // title.
        app.pick(R.id.nav_logout);
        app.pick(R.id.nav_help);
        app.pick(R.id.nav_login);
        assertEquals(LOGIN, app.shadowWebView().getLastLoadedUrl());
        assertEquals(app.title(R.string.login_page), app.activity.getTitle());
    }

    /** Logout removes the cookies and goes back to the anonymous drawer on the login page. */
    @Test
    public void logoutClearsCookiesAndShowsLogin() {
        CookieManager.getInstance().setCookie("https://miner.example", "HF=session");
        AppHost app = new AppHost();
        app.pick(R.id.nav_logout);
        // A null cookie string means no cookie is left for that URL.
        assertNull(CookieManager.getInstance().getCookie("https://miner.example"));
        assertEquals(asList(R.id.nav_login, R.id.nav_help), app.drawerEntries());
        assertEquals(0, app.navigation().getHeaderCount());
        assertEquals(LOGIN, app.shadowWebView().getLastLoadedUrl());
    }

    /** The registration item shows only on the login page and opens the sign-up page. */
    @Test
    public void registrationItemOnlyOnLoginPage() {
        AppHost app = new AppHost();
        // Started without a cookie, the activity is on the login page, so the item is visible.
        assertTrue(app.registrationShown());
        app.pick(R.id.nav_help);
        assertFalse(app.registrationShown());
        app.pick(R.id.nav_login);
        assertTrue(app.registrationShown());

        // clickMenuItem returns true only when the activity handled the selection.
        assertTrue(shadowOf(app.activity).clickMenuItem(R.id.menu_item_registration));
        assertEquals(SIGN_UP, app.shadowWebView().getLastLoadedUrl());
        assertEquals(app.title(R.string.registration_page), app.activity.getTitle());
    }

    /** Back on the sign-up page goes back inside the WebView; elsewhere the activity's back. */
    @Test
    public void backKeyOnSignUpPageStaysInWebView() {
        AppHost app = new AppHost();
        // The shadow's history holds only the entries that are pushed. LOGIN, then SIGN_UP, give
        // goBack one page to return to.
        app.shadowWebView().pushEntryToHistory(LOGIN);
        app.activity.showRegistration();
        app.shadowWebView().pushEntryToHistory(SIGN_UP);

        // The first back on the sign-up page steps the WebView back to LOGIN, sets the login title
        // and leaves the activity running.
        app.activity.onBackPressed();
        assertEquals(LOGIN, app.webView().getUrl());
        assertEquals(app.title(R.string.login_page), app.activity.getTitle());
        assertFalse(app.activity.isFinishing());

        // On the login page, with no earlier history entry, back falls through to the activity's
        // own back, which finishes it.
        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    /** The spinner replaces the WebView from navigation start until the page finishes. */
    @Test
    public void spinnerShowsWhilePageLoads() {
        AppHost app = new AppHost();
        View spinner = app.activity.findViewById(ResourceIds.ViewIds.progressBar);
        // Right after start the first page is still loading, so the spinner is shown and the
        // WebView is gone.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, app.webView().getVisibility());

        // Calling the client's onPageFinished directly stands in for the page finishing its load.
        app.shadowWebView().getWebViewClient().onPageFinished(app.webView(), LOGIN);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, app.webView().getVisibility());

        // A new navigation brings the spinner back until that page also finishes.
        app.pick(R.id.nav_help);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, app.webView().getVisibility());
        // The same WebView instance is still in the layout: it is hidden, not replaced.
        assertSame(app.webView(), app.activity.findViewById(ResourceIds.ViewIds.webView));
    }
}
