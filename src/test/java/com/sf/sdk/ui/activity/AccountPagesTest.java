/*
 * Walks each account flow end to end and checks the outcome through what the host game logs under
 * "AppActivity", the latest toast, AccountStore and the user SFPlatformHolder reports.
 * Verification codes are never guessed: fillWithCode reads the one the server last issued for the
 * address. Each test object gets its own address. Steps inside a test build on one another: the
 * guest must be logged in before linking, and the account must exist before the duplicate
 * registration, the reset and the password checks.
 */
package com.sf.sdk.ui.activity;

import static com.sf.sdk.TestSupport.click;
import static com.sf.sdk.TestSupport.logged;
import static com.sf.sdk.TestSupport.next;
import static com.sf.sdk.TestSupport.type;
import static com.sf.sdk.TestSupport.view;
import static com.sf.sdk.TestSupport.waitFor;
import static com.sf.sdk.TestSupport.waitLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sf.sdk.TestSupport;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.store.AccountStore;
import com.sf.server.SFServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Login, register, reset password and link pages, started from the running game against the SF
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    private SFServer server;
    private AppActivity game;
    /**
     * System.nanoTime makes the address differ for every test instance, because JUnit builds a new
     * instance per test. A test therefore never meets an address registered by another test, while
     * registerThenResetPasswordThenEmailLogin reuses its own address on purpose.
     */
    private final String email = "knight" + System.nanoTime() + "@mail.example";

    @Before
    public void setUp() {
        game = TestSupport.startGame();
        server = TestSupport.server();
    }

    /**
     * Fills a form whose code comes from the server's "mail".
     */
    private void fillWithCode(Activity page, String password) {
        type(page, "sf_email_input", email);
        // The code in force before sending is noted so that the wait below ends only on a newer
        // code. Without it, a second form for the same address (again and reset after register)
        // would pass at once and type the stale code.
        String before = server.lastCode(email);
        click(page, "sf_send_code");
        waitFor(() -> server.lastCode(email) != null && !server.lastCode(email).equals(before));
        // The code is read again after the wait, so the newest code is typed.
        type(page, "sf_code_input", server.lastCode(email));
        type(page, "sf_password_input", password);
    }

    /**
     * Each poll idles the main looper for 100 ms before asking isFinishing. Work posted to the
     * main thread, delayed work included, then gets a chance to finish the page.
     */
    private void awaitClosed(Activity page) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return page.isFinishing();
        });
    }

    @Test
    public void guestLogsInThenLinksAnEmailAndSwitchesAccount() {
        LoginPage login = next(game, LoginPage.class);
        click(login, "sf_login_guest");
        waitLogged("AppActivity", "Login success");
        assertTrue(SFPlatformHolder.getInstance().isVisitor());
        // The link page is expected to follow the login page, and the login page must then finish.
        LinkPage link = next(login, LinkPage.class);
        awaitClosed(login);

        click(link, "sf_entry_link");
        click(link, "sf_link_email");
        fillWithCode(link, "secret1");
        click(link, "sf_account_submit");
        waitLogged("AppActivity", "Link success");
        assertEquals(email, AccountStore.getAccount().getEmail());
        assertFalse(SFPlatformHolder.getInstance().isVisitor());
        // Switching logs out at once: the log line and the null current user are checked with
        // logged and a direct assert, not with a wait.
        click(link, "sf_link_switch");
        assertTrue(logged("AppActivity", "Logout."));
        assertNull(SFPlatformHolder.getInstance().getCurrentUser());
        // After the logout the login page is expected to open again from the link page.
        next(link, LoginPage.class);
    }

    @Test
    public void emailLoginSettingOpensOnTheEmailForm() throws Exception {
        // The flag is set before the page is started, so it is in effect when the page is created.
        SFSDKContext.getInstance().setConfig(TestSupport.config().put("emailLogin", true));
        assertTrue(view(TestSupport.start(LoginPage.class, new Intent()), "sf_email_login").isShown());
    }

    @Test
    public void registerThenResetPasswordThenEmailLogin() {
        LoginPage login = next(game, LoginPage.class);
        click(login, "sf_login_email");
        click(login, "sf_email_register");
        RegisterPage register = next(login, RegisterPage.class);
        fillWithCode(register, "old-pass");
        click(register, "sf_account_submit");
        waitLogged("AppActivity", "Login success");
        assertTrue(register.isFinishing());
        // AccountStore holds the password the account was registered with.
        assertEquals("old-pass", AccountStore.getAccount().getPassword());

        // The same address is registered a second time. The server refuses it with code 1002, the
        // toast shows its message, and the page stays open for another try.
        RegisterPage again = TestSupport.start(RegisterPage.class, new Intent());
        fillWithCode(again, "other");
        click(again, "sf_account_submit");
        waitLogged("AppActivity", "Login failed. code:1002");
        assertEquals("email already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // The reset keeps the same address and changes the password to new-pass. The page finishes
        // on success and shows the success string as a toast.
        ResetPasswordPage reset = TestSupport.start(ResetPasswordPage.class, new Intent());
        fillWithCode(reset, "new-pass");
        click(reset, "sf_account_submit");
        waitFor(() -> reset.isFinishing());
        assertEquals(reset.getString(com.dranelio.anr.brawlknight.R.string.sf_reset_password_success), ShadowToast.getTextOfLatestToast());

        LoginPage emailLogin = next(reset, LoginPage.class);
        // After the reset the form still holds old-pass, so the first login attempt is refused
        // with code 1005.
        assertEquals("old-pass", TestSupport.text(emailLogin, "sf_password_input"));
        click(emailLogin, "sf_email_login");
        waitLogged("AppActivity", "Login failed. code:1005");
        assertEquals("password is incorrect", ShadowToast.getTextOfLatestToast());
        type(emailLogin, "sf_password_input", "");
        // The empty-password toast is asserted right after the click with no wait, so it must
        // appear without a server round trip.
        click(emailLogin, "sf_email_login");
        assertEquals(emailLogin.getString(com.dranelio.anr.brawlknight.R.string.sf_error_empty), ShadowToast.getTextOfLatestToast());
        type(emailLogin, "sf_password_input", "new-pass");
        click(emailLogin, "sf_email_login");
        // Success is awaited on the current user, not on a log line. Its login name must be the
        // registered email.
        waitFor(() -> SFPlatformHolder.getInstance().getCurrentUser() != null);
        assertEquals(email, SFPlatformHolder.getInstance().getCurrentUser().getLoginName());
        awaitClosed(emailLogin);
    }
}
