/*
 * Hosts the app's only screen: a toolbar, a navigation drawer and a WebView, all driven through
 * one MainScreen. As the AppRouter, it turns each navigation choice into a fixed URL passed to
 * pageManager, sets a title, and logs some of these choices. onCreate must assign pageManager and
 * presenter before any route or lifecycle call runs, because all of them read these fields.
 * onStart and onStop pair the presenter's start and stop calls. Back handling and the options menu
 * both read the WebView's current URL to decide what to do.
 */
package io.ixsanix.ixsanix.ui;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import b.c.b.c;
import text.search.e;

import io.ixsanix.ixsanix.R;
import io.ixsanix.ixsanix.ResourceIds;
import io.ixsanix.ixsanix.main.MainScreen;
import io.ixsanix.ixsanix.web.StringCallback;

import java.util.HashMap;

public final class MainActivity extends AppCompatActivity implements AppRouter {
    /**
     * Created lazily and maps view ids to views, so repeated lookups skip findViewById.
     */
    private HashMap<Integer, View> viewCache;
    public AppPresenter presenter;
    public StringCallback pageManager;

    /**
     * A null from findViewById is stored as well, but the null check sends that id back to
     * findViewById on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void showSettings() {
        // Every show method has this shape: read pageManager, hand it a fixed URL, then set the
        // toolbar title.
        StringCallback stringCallback = this.pageManager;
        if (stringCallback == null) {
            c.b("pageManager");
        }
        stringCallback.accept("https://miner.example/panel/settings");
        Log.w(LogTags.getTag(), "settings");
        setTitle(R.string.settings_page);
    }

    @Override
    public void showLogin() {
        StringCallback stringCallback = this.pageManager;
        if (stringCallback == null) {
            c.b("pageManager");
        }
        stringCallback.accept("https://miner.example/login");
        Log.w(LogTags.getTag(), "login_page");
        setTitle(R.string.login_page);
    }

    @Override
    public void showPanel() {
        StringCallback stringCallback = this.pageManager;
        if (stringCallback == null) {
            c.b("pageManager");
        }
        stringCallback.accept("https://miner.example/panel");
        Log.w(LogTags.getTag(), "panel");
        setTitle(R.string.panel_page);
    }

    @Override
    public void showReferrals() {
        StringCallback stringCallback = this.pageManager;
        if (stringCallback == null) {
            c.b("pageManager");
        }
        stringCallback.accept("https://miner.example/panel/referrals/tools");
        setTitle(R.string.referrals_page);
    }

    @Override
    public void showHelp() {
        StringCallback stringCallback = this.pageManager;
        if (stringCallback == null) {
            c.b("pageManager");
        }
        stringCallback.accept("https://support.example/hc");
        setTitle(R.string.help_page);
    }

    @Override
    public void showHistory() {
        StringCallback stringCallback = this.pageManager;
        if (stringCallback == null) {
            c.b("pageManager");
        }
        stringCallback.accept("https://miner.example/panel/history");
        setTitle(R.string.history_page);
        Log.w(LogTags.getTag(), "history");
    }

    @Override
    public void logout() {
        Log.w(LogTags.getTag(), "logout");
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies is only available from API 21, so older devices use removeAllCookie.
        // It removes them asynchronously, so its callback refreshes again once they are gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(removed -> this.presenter.refresh());
        } else {
            cookieManager.removeAllCookie();
        }
        AppPresenter appPresenter = this.presenter;
        if (appPresenter == null) {
            c.b("presenter");
        }
        // On devices older than API 21, this is the only refresh after the cookies are cleared;
        // newer devices refresh here and again in the callback.
        appPresenter.refresh();
    }

    public final void showRegistration() {
        StringCallback stringCallback = this.pageManager;
        if (stringCallback == null) {
            c.b("pageManager");
        }
        stringCallback.accept("https://miner.example/r/REFERRAL_CODE");
        setTitle(R.string.registration_page);
    }

    @Override
    public void onBackPressed() {
        WebView webView = (WebView) findCachedViewById(ResourceIds.ViewIds.webView);
        c.a(webView, "webView");
        String url = webView.getUrl();
        c.a(url, "webView.url");
        // If e.a matches neither the registration URL nor the reset URL, for example on the panel
        // page, the default back handling runs.
        if (!e.a(url, "https://miner.example/r/REFERRAL_CODE", false, 2, null)) {
            if (!e.a(url, "https://miner.example/reset", false, 2, null)) {
                super.onBackPressed();
                return;
            }
        }
        // Registration and reset pages go back inside the WebView instead of leaving the activity
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        c.a(backForwardList, "backForwardList");
        // At least two history entries are needed for currentIndex - 1 to be a stored entry; for
        // example, size 3 at index 2 checks entry 1.
        if (backForwardList.getSize() > 1) {
            WebHistoryItem previousItem = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1);
            c.a(previousItem, "backForwardList.getItemA\u2026ardList.currentIndex - 1)");
            // Going back to the login page restores its title, because goBack does not touch the
            // activity title.
            if (c.a((Object) previousItem.getUrl(), (Object) "https://miner.example/login")) {
                setTitle(R.string.login_page);
            }
        }
        webView.goBack();
        // Asks the framework to run onPrepareOptionsMenu again, so the registration item follows
        // the new page.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findCachedViewById(ResourceIds.ViewIds.toolbar));
        DrawerLayout drawerLayout = (DrawerLayout) findCachedViewById(ResourceIds.ViewIds.drawer_layout);
        Toolbar toolbar = (Toolbar) findCachedViewById(ResourceIds.ViewIds.toolbar);
        // The toggle links the toolbar's navigation button to the drawer; syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        AssetManager assets = getAssets();
        c.a(assets, "assets");
        LinearLayout progressBar = (LinearLayout) findCachedViewById(ResourceIds.ViewIds.progressBar);
        c.a(progressBar, "progressBar");
        // MainScreen gets every view it drives through the cache, so later findCachedViewById
        // calls return these same instances.
        MainScreen mainScreen = new MainScreen(this, assets, progressBar, (NavigationView) findCachedViewById(ResourceIds.ViewIds.nav_view), drawerLayout, (WebView) findCachedViewById(ResourceIds.ViewIds.webView));
        this.pageManager = mainScreen;
        this.presenter = new AppPresenterImpl(mainScreen, this, mainScreen);
        // refresh runs on a fresh start and also when the activity is recreated from saved state,
        // as the new WebView and drawer start empty.
        AppPresenter appPresenter = this.presenter;
        if (appPresenter == null) {
            c.b("presenter");
        }
        appPresenter.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the registration item is handled here; returning false for any other item lets the
        // framework process it.
        boolean isRegistration = menuItem != null && menuItem.getItemId() == R.id.menu_item_registration;
        if (isRegistration) {
            showRegistration();
        }
        return isRegistration;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        WebView webView = (WebView) findCachedViewById(ResourceIds.ViewIds.webView);
        c.a(webView, "webView");
        String url = webView.getUrl();
        c.a(url, "webView.url");
        boolean isLoginPage = e.a(url, "https://miner.example/login", false, 2, null);
        MenuItem registrationItem = menu != null ? menu.findItem(R.id.menu_item_registration) : null;
        if (registrationItem != null) {
            registrationItem.setVisible(isLoginPage);
        }
        // Returning false hides the whole options menu, so the menu appears only while the login
        // page is loaded.
        return isLoginPage;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppPresenter appPresenter = this.presenter;
        if (appPresenter == null) {
            c.b("presenter");
        }
        // Registers the listeners again each time the activity becomes visible; start checks for
        // duplicates, so the earlier registration from onCreate's refresh is not added twice.
        appPresenter.start();
    }

    @Override
    protected void onStop() {
        AppPresenter appPresenter = this.presenter;
        if (appPresenter == null) {
            c.b("presenter");
        }
        // The presenter is stopped before super.onStop, so it unhooks while the activity is still
        // fully set up.
        appPresenter.stop();
        super.onStop();
    }
}
