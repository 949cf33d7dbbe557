/*
 * Acts as the site toward the app by calling the WebView client's page, request and URL callbacks
 * itself, and by calling the object registered as COMMON_JS. It then checks the drawer, its
 * header, the URL last loaded and the stylesheet bodies served. loggedIn sets the HF cookie before
 * AppHost is built, so the activity starts logged in. Callbacks that change views are followed by
 * AppHost.idle, so anything posted to the main looper has run before the check.
 */
package io.ixsanix.ixsanix.web;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import io.ixsanix.ixsanix.AppHost;
import io.ixsanix.ixsanix.R;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The test plays the site: it calls the WebView client's page callbacks and COMMON_JS. */
@RunWith(RobolectricTestRunner.class)
public class SitePagesTest {
    private static final String LOGIN = "https://miner.example/login";
    private static final String PANEL = "https://miner.example/panel";
    private static final String SIGN_UP = "https://miner.example/r/REFERRAL_CODE";
    /**
     * Expected order of the logged-in drawer entries; the comparison with drawerEntries checks
     * order as well as membership.
     */
    private static final List<Integer> USER_DRAWER = asList(R.id.nav_panel, R.id.nav_history,
            R.id.nav_referrals, R.id.nav_settings, R.id.nav_help, R.id.nav_logout);
    private static final List<Integer> ANONYMOUS_DRAWER = asList(R.id.nav_login, R.id.nav_help);

    private static AppHost loggedIn() {
        CookieManager.getInstance().setCookie("https://miner.example", "HF=session");
        return new AppHost();
    }

    /**
     * The client registered on the WebView, as recorded by ShadowWebView.
     */
    private static WebViewClient client(AppHost app) {
        return app.shadowWebView().getWebViewClient();
    }

    /** The site's HF session cookie opens the panel with the user drawer and its header. */
    @Test
    public void startWithSessionShowsPanel() {
        AppHost app = loggedIn();
        assertEquals(USER_DRAWER, app.drawerEntries());
        // The logged-in drawer carries exactly one header view.
        assertEquals(1, app.navigation().getHeaderCount());
        assertEquals(PANEL, app.shadowWebView().getLastLoadedUrl());
        assertEquals(app.title(R.string.panel_page), app.activity.getTitle());
    }

    /** The site opening its panel or its login page switches the drawer. */
    @Test
    public void pageStartsFollowTheSession() {
        AppHost app = new AppHost();
        // A start anywhere under the panel path counts as logged in. The drawer switches, and the
        // URL last loaded is PANEL itself, not the history page that started.
        client(app).onPageStarted(app.webView(), PANEL + "/history", null);
        AppHost.idle();
        assertEquals(USER_DRAWER, app.drawerEntries());
        assertEquals(1, app.navigation().getHeaderCount());
        assertEquals(PANEL, app.shadowWebView().getLastLoadedUrl());

        // Starting the login page returns the drawer to the anonymous entries with no header.
        client(app).onPageStarted(app.webView(), LOGIN, null);
        AppHost.idle();
        assertEquals(ANONYMOUS_DRAWER, app.drawerEntries());
        assertEquals(0, app.navigation().getHeaderCount());
        assertEquals(LOGIN, app.shadowWebView().getLastLoadedUrl());
    }

    /** The finished panel runs the page script, whose COMMON_JS call fills the header. */
    @Test
    public void panelPageFillsDrawerHeader() {
        AppHost app = loggedIn();
        client(app).onPageStarted(app.webView(), PANEL, null);
        client(app).onPageFinished(app.webView(), PANEL);
        // Finishing the panel makes the client load a javascript: URL that calls fetchUserData on
        // COMMON_JS.
        assertTrue(app.shadowWebView().getLastLoadedUrl().startsWith("javascript:window.COMMON_JS.fetchUserData("));

        // ShadowWebView keeps each object passed to addJavascriptInterface under its name, so the
        // test gets the same bridge the page would call.
        UserDataBridge bridge = (UserDataBridge) app.shadowWebView().getJavascriptInterface("COMMON_JS");
        // Called as the page script would call it, with a name and an avatar URL.
        bridge.fetchUserData("alice", "https://miner.example/avatar.png");
        AppHost.idle();
        TextView name = app.navigation().getHeaderView(0).findViewById(R.id.name);
        assertEquals("alice", name.getText().toString());

        // A page on another host that calls the bridge itself changes nothing.
        client(app).onPageStarted(app.webView(), "https://other.example/page", null);
        // The last page started is on another host, so this call must leave the header name at
        // "alice".
        bridge.fetchUserData("mallory", "https://other.example/avatar.png");
        AppHost.idle();
        assertEquals("alice", name.getText().toString());
    }

    /** The site's stylesheets are answered from the assets; bootstrap only on auth pages. */
    @Test
    public void stylesheetsComeFromAssets() throws IOException {
        AppHost app = loggedIn();
        WebView view = app.webView();
        WebViewClient client = client(app);
        // The query string does not stop the match; the body comes from the assets and is typed
        // text/css.
        WebResourceResponse css = client.shouldInterceptRequest(view, "https://cdn.example/css/default.css?v=3");
        assertEquals("text/css", css.getMimeType());
        assertEquals(asset(app, "default.css"), read(css.getData()));
        assertEquals(asset(app, "styles.css"), read(client.shouldInterceptRequest(view, "https://cdn.example/styles.css").getData()));
        // Null means the request is not intercepted and the WebView fetches it itself.
        assertNull(client.shouldInterceptRequest(view, "https://cdn.example/app.js"));

        String bootstrap = "https://cdn.example/bootstrap.min.css";
        client.onPageStarted(view, PANEL, null);
        // While the panel is the current page, bootstrap is not served from the assets.
        assertNull(client.shouldInterceptRequest(view, bootstrap));
        // The sign-up, login and reset pages each get bootstrap.css from the assets after their
        // page start.
        for (String page : new String[]{SIGN_UP, LOGIN, "https://miner.example/reset"}) {
            client.onPageStarted(view, page, null);
            assertEquals(asset(app, "bootstrap.css"), read(client.shouldInterceptRequest(view, bootstrap).getData()));
        }
    }

    /** Register links and the bare /r go to the referral sign-up page. */
    @Test
    public void registrationLinksGoToSignUp() {
        AppHost app = new AppHost();
        WebView view = app.webView();
        for (String link : new String[]{"https://miner.example/register", "https://miner.example/r"}) {
            // Loading LOGIN again before each link means SIGN_UP as the last URL can only come
            // from that link.
            app.webView().loadUrl(LOGIN);
            // True means the client handled the link itself by loading the sign-up page.
            assertTrue(client(app).shouldOverrideUrlLoading(view, link));
            assertEquals(SIGN_UP, app.shadowWebView().getLastLoadedUrl());
        }
        app.webView().loadUrl(LOGIN);
        // False leaves the reset link to the WebView, so nothing new is loaded and LOGIN stays
        // last.
        assertFalse(client(app).shouldOverrideUrlLoading(view, "https://miner.example/reset"));
        assertEquals(LOGIN, app.shadowWebView().getLastLoadedUrl());
    }

    private static String asset(AppHost app, String name) throws IOException {
        return read(app.activity.getAssets().open(name));
    }

    private static String read(InputStream in) throws IOException {
        // Try-with-resources closes the stream even when reading it fails.
        try (InputStream body = in) {
            // The stream is read to its end and decoded as UTF-8, so asset and response bodies are
            // compared as text.
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
