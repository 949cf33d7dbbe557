/*
 * Gives each test one resumed MainActivity plus helpers that find its views by id on every call.
 * The constructor and recreate both end in idle, so main-looper tasks the activity posted have run
 * before a test reads anything. pick ends the same way after playing the drawer's slide. The
 * activity field is replaced on recreate, so callers must read it again afterwards rather than
 * keep the old instance.
 */
package io.ixsanix.ixsanix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import io.ixsanix.ixsanix.ui.MainActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity in Robolectric, as the launcher would, and reads back what it shows. */
public final class AppHost {
    private final ActivityController<MainActivity> controller;
    public MainActivity activity;

    public AppHost() {
        // setup() drives the activity through create, start, resume and making it visible before
        // get returns it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Recreates the activity from its saved state, as a rotation does. */
    public void recreate() {
        // The controller stays the same, but get now returns the new instance built from the saved
        // state.
        activity = controller.recreate().get();
        idle();
    }

    public static void idle() {
        // Advances the main looper's clock by one second and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public WebView webView() {
        return activity.findViewById(ResourceIds.ViewIds.webView);
    }

    public ShadowWebView shadowWebView() {
        return shadowOf(webView());
    }

    public NavigationView navigation() {
        return activity.findViewById(ResourceIds.ViewIds.nav_view);
    }

    public DrawerLayout drawer() {
        return activity.findViewById(ResourceIds.ViewIds.drawer_layout);
    }

    /**
     * Reads the item ids in menu order, so a test comparing lists also checks the order of the
     * drawer entries.
     */
    public List<Integer> drawerEntries() {
        Menu menu = navigation().getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    /**
     * Picks a drawer entry as a tap on it does, then plays the frames of the drawer's slide:
     * Robolectric draws nothing, and a drawer only moves while it is drawn.
     */
    public void pick(int id) {
        navigation().getMenu().performIdentifierAction(id, 0);
        // Thirty frames of 20 ms move the clock 600 ms in all. After each step, computeScroll lets
        // the drawer advance its slide to the new time.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer().computeScroll();
        }
        idle();
    }

    public boolean registrationShown() {
        Toolbar toolbar = activity.findViewById(ResourceIds.ViewIds.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_item_registration);
        // A menu without the item counts as not shown.
        return item != null && item.isVisible();
    }

    public String title(int stringId) {
        return activity.getString(stringId);
    }
}
