/*
 * Drives the cancellation, user center and contact pages opened by SFPlatform calls from the
 * running game. loginByEmail registers a unique address through RegisterPage, typing the
 * verification code the TestSupport server recorded, and waits for the login success log, so pages
 * opened afterwards see that user. Dialogs are taken from ShadowDialog.getLatestDialog, and views
 * are found by resource name.
 */
package com.sf.sdk.ui.activity;

import static com.sf.sdk.TestSupport.click;
import static com.sf.sdk.TestSupport.next;
import static com.sf.sdk.TestSupport.view;
import static com.sf.sdk.TestSupport.waitFor;
import static com.sf.sdk.TestSupport.waitLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.TestSupport;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.impl.SFPlatformHolder;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cancellation, user center and contact pages, opened through SFPlatform from the running game.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterPagesTest {

    private AppActivity game;

    @Before
    public void setUp() {
        game = TestSupport.startGame();
    }

    /**
     * Registers and logs in an e-mail account through the register page.
     */
    private String loginByEmail() {
        // nanoTime makes the address unique, so the registration never hits an existing account.
        String email = "center" + System.nanoTime() + "@mail.example";
        RegisterPage register = TestSupport.start(RegisterPage.class, new android.content.Intent());
        TestSupport.type(register, "sf_email_input", email);
        click(register, "sf_send_code");
        // The code is sent asynchronously, so the test polls until the server holds one for this
        // address.
        waitFor(() -> TestSupport.server().lastCode(email) != null);
        TestSupport.type(register, "sf_code_input", TestSupport.server().lastCode(email));
        TestSupport.type(register, "sf_password_input", "pw");
        click(register, "sf_account_submit");
        waitLogged("AppActivity", "Login success");
        return email;
    }

    /**
     * Finds the EditText by resource name in the dialog's package and sets its text.
     */
    private static void fill(Dialog dialog, String name, String text) {
        ((EditText) dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName()))).setText(text);
    }

    @Test
    public void cancellationShowsFreezeWindowThenClearsSession() {
        // Opened before any login, to show that the first submit is refused.
        SFPlatform.getInstance().deleteAccount(game);
        CancellationPage page = next(game, CancellationPage.class);
        click(page, "sf_account_submit");
        Dialog first = ShadowDialog.getLatestDialog();
        fill(first, "sf_email_input", "nobody@mail.example");
        fill(first, "sf_password_input", "pw");
        first.findViewById(page.getResources().getIdentifier("sf_confirm", "id", page.getPackageName())).performClick();
        // Confirming with no current user gives this toast instead of a request.
        assertEquals("You are not logged in.", ShadowToast.getTextOfLatestToast());

        // The user logs in while the same cancellation page stays open, and the second submit then
        // goes ahead.
        String email = loginByEmail();
        click(page, "sf_account_submit");
        Dialog confirm = ShadowDialog.getLatestDialog();
        fill(confirm, "sf_email_input", email);
        fill(confirm, "sf_password_input", "pw");
        confirm.findViewById(page.getResources().getIdentifier("sf_confirm", "id", page.getPackageName())).performClick();
        // Waits until a new dialog replaces the confirm dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        Dialog result = ShadowDialog.getLatestDialog();
        CharSequence content = ((TextView) result.findViewById(page.getResources().getIdentifier("sf_message_content", "id", page.getPackageName()))).getText();
        // The result message holds two date-times in yyyy-MM-dd HH:mm form, each colored, which
        // gives the two spans below.
        assertTrue(content.toString(), content.toString().matches(".*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
        assertEquals(2, ((Spanned) content).getSpans(0, content.length(), ForegroundColorSpan.class).length);
        result.dismiss();
        // Dismissing the result dialog finishes the page and logs the user out once the main
        // looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertTrue(TestSupport.logged("AppActivity", "Logout."));
        assertEquals(null, SFPlatformHolder.getInstance().getCurrentUser());
    }

    @Test
    public void userCenterTabsAndEntries() throws Exception {
        SFPlatform.getInstance().userCenter(game);
        UserCenterPage loggedOut = next(game, UserCenterPage.class);
        // A logged-out user sees one tab.
        assertEquals(1, ((ViewPager) view(loggedOut, "sf_user_view_pager")).getAdapter().getCount());
        click(loggedOut, "sf_user_customer_service");
        next(loggedOut, ContactPage.class);
        click(loggedOut, "sf_user_login");
        android.content.Intent loginIntent = shadowOf(loggedOut).getNextStartedActivity();
        // A RESULT_OK answer from the login page closes the user center.
        shadowOf(loggedOut).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(loggedOut.isFinishing());

        loginByEmail();
        // Community is disabled before the new center starts, so its entry is gone, while a
        // logged-in user gets two tabs and no login button.
        SFSDKContext.getInstance().setConfig(TestSupport.config().put("community", new JSONObject().put("enabled", false)));
        UserCenterPage center = TestSupport.start(UserCenterPage.class, new android.content.Intent());
        assertEquals(2, ((ViewPager) view(center, "sf_user_view_pager")).getAdapter().getCount());
        assertEquals(View.GONE, view(center, "sf_user_gamer_community").getVisibility());
        assertFalse(view(center, "sf_user_login").isShown());
        click(center, "sf_user_link_account");
        next(center, LinkPage.class);
        click(center, "sf_user_cancel_account");
        next(center, CancellationPage.class);
        click(center, "sf_user_switch_account");
        next(center, LoginPage.class);
        // Switching accounts opens the login page and clears the current user.
        assertEquals(null, SFPlatformHolder.getInstance().getCurrentUser());
    }

    @Test
    public void contactAddsUserDetailsAndCommunityOpensLinkAsGiven() {
        String email = loginByEmail();
        SFPlatform.getInstance().service(game);
        ContactPage contact = next(game, ContactPage.class);
        click(contact, "sf_contact_service");
        // The service link is started from the application and carries appID, uid and the local
        // part of the e-mail as name.
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://support.brawlknight.example/contact?appID=10001&uid=")
                && url.contains("name=" + email.replaceAll("@.*", "")));

        SFPlatform.getInstance().community(game);
        ContactPage community = next(game, ContactPage.class);
        // Opened as community, the page hides the service button, and its first link opens its URL
        // unchanged.
        assertFalse(view(community, "sf_contact_service").isShown());
        android.view.ViewGroup links = (android.view.ViewGroup) view(community, "sf_contact_list");
        links.getChildAt(0).performClick();
        assertEquals("https://discord.gg/brawlknight", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
