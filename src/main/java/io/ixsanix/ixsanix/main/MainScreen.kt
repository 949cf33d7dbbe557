/*
 * Ties a navigation drawer, a progress view and a WebView to the app's view and security
 * interfaces. URLs passed to accept go to a WebBrowserClient built at construction, which calls
 * back into onNavigationStart and onPageFinished to switch between the spinner and the page.
 * Login-state calls rebuild the drawer menu and header, then forward a selection to the current
 * navigation listener. Security is judged from a stored session cookie.
 */
package io.ixsanix.ixsanix.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.ixsanix.ixsanix.R
import io.ixsanix.ixsanix.cookie.CookieUtilsKt
import io.ixsanix.ixsanix.ui.AppView
import io.ixsanix.ixsanix.ui.LogTags
import io.ixsanix.ixsanix.web.SecurityManager
import io.ixsanix.ixsanix.web.SessionListener
import io.ixsanix.ixsanix.web.StringCallback
import io.ixsanix.ixsanix.web.UserInfo
import io.ixsanix.ixsanix.web.WebBrowser
import io.ixsanix.ixsanix.web.WebBrowserClient

@SuppressLint("SetJavaScriptEnabled")
class MainScreen(
        private val context: Context,
        private val assetManager: AssetManager,
        private val progressBar: View,
        private val navigation: NavigationView,
        private val drawer: DrawerLayout,
        private val webView: WebView
) : StringCallback, SecurityManager, WebBrowser.PageListener, AppView {

    /**
     * Null until setNavigationListener is called; while null, drawer taps and login-state changes
     * still update the menu but notify nobody.
     */
    private var listener: AppView.NavigationListener? = null
    private val sessionListeners: MutableList<SessionListener> = mutableListOf()
    private val loader: WebBrowser

    override fun getSessionListeners() = sessionListeners

    /**
     * Starts empty, so the first showLoggedIn or showLoggedOut always rebuilds the menu; later
     * calls repeating the same state do nothing.
     */
    private var accountType = ""

    init {
        // Returning true marks the tapped item as selected; the drawer closes after the listener
        // has handled the item id.
        navigation.setNavigationItemSelectedListener {
            listener?.onNavigationItemSelected(it.itemId)
            drawer.closeDrawer(Gravity.START)
            true
        }
        // The client is registered as a page listener before being stored, so its start and finish
        // events reach this screen from the first load.
        val client = WebBrowserClient(webView, assetManager, this)
        client.pageListeners.add(this)
        loader = client
    }

    override fun accept(url: String) {
        loader.loadUrl(url)
    }

    override fun showUserData(userData: UserInfo) {
        (context as Activity).runOnUiThread {
            val header = navigation.getHeaderView(0)
            header.findViewById<TextView>(R.id.name).text = userData.username
            val image = header.findViewById<ImageView>(R.id.avatar)
            Glide.with(context).load(userData.avatarUrl).apply(RequestOptions.circleCropTransform()).into(image)
        }
    }

    override fun setNavigationListener(listener: AppView.NavigationListener) {
        this.listener = listener
    }

    override fun clearNavigation() {
        this.listener = null
    }

    override fun onNavigationStart() {
        // The page stays hidden until onPageFinished; invalidateOptionsMenu asks the activity to
        // rebuild its options menu for the new state.
        webView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        if (context is Activity) {
            context.invalidateOptionsMenu()
        }
    }

    override fun onPageFinished() {
        webView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        if (context is Activity) {
            context.invalidateOptionsMenu()
        }
    }

    override fun showLoggedIn() {
        if(accountType != "user") {
            accountType = "user"
            Log.w(LogTags.getTag(), accountType)
            navigation.menu.clear()
            navigation.inflateMenu(R.menu.activity_main_user_drawer)
            // The checked item is set in a posted runnable, after the freshly inflated menu has
            // been applied.
            navigation.post {
                navigation.setCheckedItem(R.id.nav_panel)
            }
            // showLoggedOut removes the header, so logging in again after a logout inflates and
            // adds it anew.
            if(navigation.headerCount == 0) {
                val header = LayoutInflater.from(context).inflate(R.layout.nav_header_main,null, false)
                navigation.addHeaderView(header);
            }
            listener?.onNavigationItemSelected(R.id.nav_panel)
        }
    }

    override fun showLoggedOut() {
        if(accountType != "anonumos"){
            accountType = "anonumos"
            Log.w(LogTags.getTag(), accountType)
            navigation.menu.clear()
            navigation.inflateMenu(R.menu.activity_main_anonumos_drawer)
            navigation.post {
                navigation.setCheckedItem(R.id.nav_login)
            }
            // Removes the header that showLoggedIn adds.
            navigation.removeHeaderView(navigation.getHeaderView(0))
            listener?.onNavigationItemSelected(R.id.nav_login)
        }
    }

    /**
     * Secure means a non-empty "HF" cookie is stored for that host; a null or empty value both
     * count as not secure.
     */
    override fun isSecure(): Boolean {
        val instance = CookieManager.getInstance()
        val session = CookieUtilsKt.getCookieValue(instance, "https://miner.example", "HF")
        return session.isNullOrEmpty() == false
    }
}
