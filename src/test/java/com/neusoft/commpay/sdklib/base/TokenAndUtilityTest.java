/*
 * Checks that each token helper saves a token and loads it back as an HttpCookie on the test
 * domain, under the cookie name that helper uses. It also checks that Utility converts between dp
 * and pixels and hashes strings and files with MD5. Both tests use the Robolectric application as
 * the Context.
 */
package com.neusoft.commpay.sdklib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.neusoft.commpay.base.util.Utility;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.base.helper.AuthTokenHelper;
import com.neusoft.commpay.sdklib.base.helper.CardTokenHelper;
import com.neusoft.commpay.sdklib.base.helper.PaymentTokenHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpCookie;
import java.nio.file.Files;

/** Job 28: the token helpers and Utility. */
@RunWith(RobolectricTestRunner.class)
public class TokenAndUtilityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static AuthToken token(String token, String refreshToken) {
        AuthToken t = new AuthToken();
        t.setToken(token);
        t.setRefreshToken(refreshToken);
        return t;
    }

    private static String cookie(HttpCookie c) {
        // Writes a cookie as name=value@domain, or passes null through, so one assertEquals checks
        // name, value and domain together.
        return c == null ? null : c.getName() + "=" + c.getValue() + "@" + c.getDomain();
    }

    @Test
    public void tokenHelpersKeepTheTokenAsTheirCookie() {
        Context cxt = RuntimeEnvironment.getApplication();
        // Clears first so the null check does not depend on anything earlier tests saved.
        AuthTokenHelper.clearAuthToken(cxt);
        assertNull(AuthTokenHelper.loadHttpCookie(cxt));
        AuthTokenHelper.saveAuthToken(cxt, token("a1", "r1"));
        assertEquals("token=a1@api.payhost.example", cookie(AuthTokenHelper.loadHttpCookie(cxt)));
        // The refresh token is read back as plain text, not as a cookie.
        assertEquals("r1", AuthTokenHelper.loadRToken(cxt));

        CardTokenHelper.saveAuthToken(cxt, token("c1", null));
        assertEquals("CARD_TOKEN=c1@api.payhost.example", cookie(CardTokenHelper.loadHttpCookie(cxt)));
        // Clearing the card token makes its cookie null again.
        CardTokenHelper.clearAuthToken(cxt);
        assertNull(CardTokenHelper.loadHttpCookie(cxt));

        // one payment token, sent as PAYMENT_TOKEN or as access
        PaymentTokenHelper.saveAuthToken(cxt, token("p1", null));
        assertEquals("access=p1@api.payhost.example", cookie(PaymentTokenHelper.loadHttpAccessCookie(cxt)));
        assertEquals("PAYMENT_TOKEN=p1@api.payhost.example", cookie(PaymentTokenHelper.loadHttpCookie(cxt)));
        assertEquals("p1", PaymentTokenHelper.loadToken(cxt));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void utilityRoundsAndHashes() throws Exception {
        Context cxt = RuntimeEnvironment.getApplication();
        // 3 dp × 1.5 = 4.5 px, expected as 5; 5 px / 1.5 ≈ 3.33 dp, expected as 3.
        assertEquals(5, Utility.dip2px(cxt, 3));
        assertEquals(3, Utility.px2dip(cxt, 5));

        File file = folder.newFile("abc.txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // The MD5 of "abc" as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utility.md5("abc"));
        // A file holding the same UTF-8 bytes must hash like the string, and a file that does not
        // exist yields null instead of throwing.
        assertEquals(Utility.md5("abc"), Utility.md5(file));
        assertNull(Utility.md5(new File(folder.getRoot(), "missing.txt")));
    }
}
