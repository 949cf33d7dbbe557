/*
 * Checks the split, contains and last helpers through their static Java forms, and getCookieValue
 * against Robolectric's CookieManager. The split and contains calls pass a mask and a null marker,
 * so each case fixes which passed values the mask overrides and which it keeps.
 */
package io.ixsanix.ixsanix.cookie;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import b.a.f;
import java.util.NoSuchElementException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import text.search.e;

/** The rules under the session check: split, contains and last, and getCookieValue on them. */
@RunWith(RobolectricTestRunner.class)
public class CookieRulesTest {

    @Test
    public void splitKeepsEmptyPartsAndHonoursLimitAndMask() {
        // Mask 6 sets bits 2 and 4, so limit is 0 and every ';' splits; the ';;' gives an empty
        // part between b and c.
        assertEquals(asList("a", "b", "", "c"), e.a("a;b;;c", new String[]{";"}, false, 0, 6, null));
        // A delimiter at each end gives an empty first part and an empty last part.
        assertEquals(asList("", "x", ""), e.a("=x=", new String[]{"="}, false, 0, 6, null));
        // Mask 2 keeps the passed limit 2, so only the first ';' splits and "b;;c" stays whole.
        assertEquals(asList("a", "b;;c"), e.a("a;b;;c", new String[]{";"}, false, 2, 2, null));
        // The mask puts the defaults back whatever was passed: limit 0, case kept.
        assertEquals(asList("a", "b", "c"), e.a("a;b;c", new String[]{";"}, true, 2, 6, null));
        // With mask 6, case is kept, so "x" does not match "X" and the input comes back as one
        // part.
        assertEquals(asList("aXb"), e.a("aXb", new String[]{"x"}, true, 0, 6, null));
        // Mask 4 resets only the limit, so ignoreCase true stays in force and "X" matches "x".
        assertEquals(asList("a", "b"), e.a("aXb", new String[]{"x"}, true, 0, 4, null));
        // Each of several delimiters splits on its own.
        assertEquals(asList("a", "b", "c"), e.a("a;b=c", new String[]{";", "="}, false, 0, 6, null));
    }

    @Test
    public void containsIsCaseSensitiveByDefault() {
        assertTrue(e.a("a=1; HF=xyz", "HF", false, 2, null));
        // Mask 2 overrides the passed true, so "hf" does not match "HF".
        assertFalse(e.a("a=1; hf=xyz", "HF", true, 2, null));
        // With mask 0, the passed ignoreCase true is used.
        assertTrue(e.a("a=1; hf=xyz", "HF", true, 0, null));
    }

    @Test
    public void lastIsTheFinalElement() {
        assertEquals("c", f.a(asList("a", "b", "c")));
        assertThrows(NoSuchElementException.class, () -> f.a(emptyList()));
    }

    @Test
    public void cookieValueIsFoundByNameOrNull() {
        CookieManager cookies = CookieManager.getInstance();
        // With no cookies stored for the URL, the result is null.
        assertNull(CookieUtilsKt.getCookieValue(cookies, "https://miner.example", "HF"));
        cookies.setCookie("https://miner.example", "lang=en");
        // A cookie with another name is not taken for HF.
        assertNull(CookieUtilsKt.getCookieValue(cookies, "https://miner.example", "HF"));
        cookies.setCookie("https://miner.example", "HF=abc123");
        assertEquals("abc123", CookieUtilsKt.getCookieValue(cookies, "https://miner.example", "HF"));
        // Cookies set for one host are not returned for another.
        assertNull(CookieUtilsKt.getCookieValue(cookies, "https://other.example", "HF"));
    }
}
