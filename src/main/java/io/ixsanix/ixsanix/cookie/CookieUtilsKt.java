/*
 * Reads the value of one named cookie for a site from the WebView cookie store. It returns null
 * when the site has no cookies or when the scan finds no matching item.
 */
package io.ixsanix.ixsanix.cookie;

import android.webkit.CookieManager;

import b.a.f;
import b.c.b.c;
import text.search.e;

import java.util.Iterator;
import java.util.List;

public final class CookieUtilsKt {
    // Finds the first cookie entry of the site containing cookieName and returns the last part after "=".
    public static final String getCookieValue(CookieManager cookieManager, String siteName, String cookieName) {
        c.b(cookieManager, "cookieManager");
        c.b(siteName, "siteName");
        c.b(cookieName, "cookieName");
        // CookieManager.getCookie gives null when nothing is stored for siteName, which leads to
        // the null return at the end.
        String cookie = cookieManager.getCookie(siteName);
        if (cookie != null) {
            Iterator<String> iterator = e.a(cookie, new String[]{";"}, false, 0, 6, null).iterator();
            String item;
            // Walks the pieces in order and stops at the first one the e.a check accepts for
            // cookieName; if it runs out, item becomes null and the method returns null.
            do {
                if (!iterator.hasNext()) {
                    item = null;
                    break;
                }
                item = iterator.next();
            } while (!e.a(item, cookieName, false, 2, null));
            if (item != null) {
                List<String> list = e.a(item, new String[]{"="}, false, 0, 6, null);
                if (list != null) {
                    return f.a(list);
                }
            }
            return null;
        }
        return null;
    }
}
