/*
 * Robolectric tests of signing in: the splash screen's privacy dialog, the agreement pages, the
 * login form, the splash screen's token check on a later start, and logging out. Each test builds
 * an activity, taps views by id and then checks which activity starts, which toast shows and what
 * SaveUtil and CommentUtil hold afterwards. SaveUtil's privacy, login and token values carry state
 * from one step to the next. That is how a later splash start or login screen sees the result of
 * an earlier login or logout.
 */
package com.fennorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennorex.app.activity.HomeActivity;
import com.fennorex.app.activity.LoginActivity;
import com.fennorex.app.activity.MainActivity;
import com.fennorex.app.activity.SplashActivity;
import com.fennorex.app.activity.WebActivity;
import com.fennorex.app.util.CommentUtil;
import com.fennorex.app.util.SaveUtil;
import com.fennorex.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-4 and 17: privacy dialog, agreement pages, log in, stay logged in, log out. */
public class SignInTest extends AppTestBase {

    @Test
    public void firstStartShowsPrivacyDialogAndAcceptingOpensLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets pending work run before the dialog's views are read.
        idle(0);
        TextView msg = view(splash, R.id.msgTextView);
        Spanned text = (Spanned) msg.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The message must hold exactly two clickable phrases. The first must read toast_msg_32,
        // and the second must open WebActivity with type 2.
        assertEquals(2, links.length);
        String first = text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString();
        assertEquals(splash.getString(R.string.toast_msg_32), first);
        links[1].onClick(msg);
        // The default of 0 makes an intent without the "type" extra fail this check.
        assertEquals(2, waitForStarted(WebActivity.class).getIntExtra("type", 0));

        click(splash, R.id.rightTextView);
        // Each splash-screen action in this class is followed by idle(600) before the next screen
        // is checked.
        idle(600);
        open(LoginActivity.class);
        assertTrue(SaveUtil.isPrivacy());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningPrivacyClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(0);
        // Declining finishes the splash, leaves the privacy flag unset and starts no activity.
        click(splash, R.id.leftTextView);
        idle(600);
        assertTrue(splash.isFinishing());
        assertFalse(SaveUtil.isPrivacy());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        // Privacy is saved as accepted before LoginActivity is built directly, as in the other
        // tests here that build it.
        SaveUtil.savePrivacy(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.textView1);
        WebActivity web = open(WebActivity.class);
        WebView page = view(web, R.id.webView);
        // The shadow reports the last URL the WebView was asked to load. textView1 must load
        // CommentUtil.yhxy and textView2 must load CommentUtil.ysxy.
        assertEquals(CommentUtil.yhxy, shadowOf(page).getLastLoadedUrl());
        click(login, R.id.textView2);
        web = open(WebActivity.class);
        assertEquals(CommentUtil.ysxy, shadowOf((WebView) view(web, R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void eachRoleLogsInToItsHomeScreen() {
        // The three logins run in turn in one test, so each role check reads the value left by the
        // login just before it: admin gives 1, merchant 2 and om 3.
        assertNotNull(login("admin", MainActivity.class));
        assertEquals(1, CommentUtil.getRole());
        assertNotNull(login("merchant", MainActivity.class));
        assertEquals(2, CommentUtil.getRole());
        assertNotNull(login("om", HomeActivity.class));
        assertEquals(3, CommentUtil.getRole());
        assertTrue(SaveUtil.isLogin());
    }

    @Test
    public void loginRefusesEmptyFieldsUntickedAgreementAndWrongPassword() {
        SaveUtil.savePrivacy(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each step fills in only one more field, so the next check is reached. An empty name
        // gives name_msg_2, an empty password gives name_msg_3 and an unticked agreement gives
        // toast_msg_34. After ticking imageView, the wrong password gives the server's error text.
        click(login, R.id.loginTextView);
        waitForToast(login.getString(R.string.name_msg_2));
        type(login, R.id.nameEditText, "admin");
        click(login, R.id.loginTextView);
        waitForToast(login.getString(R.string.name_msg_3));
        type(login, R.id.pwdEditText, "wrong");
        click(login, R.id.lookImageView);
        EditText pwd = view(login, R.id.pwdEditText);
        // After one tap the password field shows plain text.
        assertEquals(HideReturnsTransformationMethod.getInstance(), pwd.getTransformationMethod());
        click(login, R.id.loginTextView);
        waitForToast(login.getString(R.string.toast_msg_34));
        click(login, R.id.imageView);
        click(login, R.id.loginTextView);
        waitForToast("用户名或密码错误");
        // The failed login leaves the login flag unset and the login screen open.
        assertFalse(SaveUtil.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void laterStartRefreshesTokenAndOpensHome() {
        login("om", HomeActivity.class);
        String token = SaveUtil.getToken();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The token is captured first, so the condition only holds once the new splash start has
        // stored a different one.
        waitFor("new token", () -> !token.equals(SaveUtil.getToken()));
        idle(600);
        open(HomeActivity.class);
    }

    @Test
    public void refusedRefreshGoesToLogin() {
        login("admin", MainActivity.class);
        // After StubServer.reset(), the splash start is expected to clear the login flag and then
        // open LoginActivity.
        StubServer.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("login flag cleared", () -> !SaveUtil.isLogin());
        idle(600);
        open(LoginActivity.class);
    }

    @Test
    public void logoutAndAccountDeletionFromBothDeviceTabs() {
        signOut(login("admin", MainActivity.class), R.id.textView1);
        signOut(login("om", HomeActivity.class), R.id.textView1);
        Activity home = login("merchant", MainActivity.class);
        // After the merchant's session ends through textView2, the same name with PASSWORD gets
        // the wrong-password toast. The om account still logs in afterwards.
        signOut(home, R.id.textView2);
        SaveUtil.savePrivacy(true);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.nameEditText, "merchant");
        type(again, R.id.pwdEditText, PASSWORD);
        click(again, R.id.imageView);
        click(again, R.id.loginTextView);
        waitForToast("用户名或密码错误");
        signOut(login("om", HomeActivity.class), R.id.textView2);
    }

    /**
     * Opens the logout menu, picks the given action and confirms it with rightTextView. It then
     * expects LoginActivity to start, the login flag to be cleared and the home screen to finish.
     */
    private static void signOut(Activity home, int action) {
        idle(0);
        click(home, R.id.logoutTextView);
        click(home, action);
        click(home, R.id.rightTextView);
        open(LoginActivity.class);
        assertFalse(SaveUtil.isLogin());
        assertTrue(home.isFinishing());
    }
}
