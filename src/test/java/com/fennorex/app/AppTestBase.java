package com.fennorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennorex.app.activity.LoginActivity;
import com.fennorex.app.util.SaveUtil;
import com.fennorex.stub.StubServer;
import com.luck.picture.lib.utils.DoubleUtils;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in for each test and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PASSWORD = "123456";

    @Before
    public void startBackend() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs what is due on the main looper, then moves the clock on by the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (answers come back from the stand-in). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static String waitForToast(String expected) {
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent waitForStarted(Class<? extends Activity> type) {
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the activity the app has just started, with the intent it started it with. */
    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, waitForStarted(type)).setup().get();
    }

    protected static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }

    /**
     * PictureSelector's forResult ignores calls within 600 ms of its last one, a time kept across
     * tests while each test's clock starts anew: wait until it is clear.
     */
    protected static void pastPickerGuard() {
        while (DoubleUtils.isFastDoubleClick()) {
            idle(1000);
        }
        idle(600);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Scrolls a row into view and returns it once laid out. It scrolls again each time round, as a
     * late answer to a load-more that the scroll set off may re-set the adapter, which goes back to
     * the top.
     */
    protected static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> {
            list.scrollToPosition(position);
            idle(50);
            return list.getLayoutManager().findViewByPosition(position) != null;
        });
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the row k below the current one on a wheel, which shows five rows, the current in the middle. */
    protected static void tapWheel(View wheel, int k) {
        float y = (2 + k + 0.5f) * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * Drags the layout down from its top as a finger would. Robolectric draws no frames, so the
     * spinner's end-of-animation step, through which SwipeRefreshLayout hands a pull past its
     * threshold to the screen's listener, is played by reflection on the framework's View.
     */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1560; y += 100) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1560, 0));
        assertTrue(layout.isRefreshing());
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ImageView) {
                    end.invoke(layout.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scrolls to the bottom, which asks for page 2, and pulls to refresh before it comes: the list
     * shows page 1 of 50 again, and the next scroll adds page 2 once, for the given total.
     */
    protected static void refreshWhileSecondPageLoads(SwipeRefreshLayout refresh, RecyclerView list, int total) {
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1000000);
        pullToRefresh(refresh);
        waitFor("refresh", () -> !refresh.isRefreshing());
        assertEquals(50, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitFor("second page", () -> list.getAdapter().getItemCount() == total);
    }

    protected static <T extends View> T view(Activity activity, int id) {
        T v = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull("view " + id, v);
        return v;
    }

    protected static void type(Activity activity, int id, String text) {
        EditText edit = view(activity, id);
        edit.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = view(activity, id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen and returns the home screen the app opens for the role. */
    protected static <T extends Activity> T login(String user, Class<T> home) {
        SaveUtil.savePrivacy(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.nameEditText, user);
        type(login, R.id.pwdEditText, PASSWORD);
        click(login, R.id.imageView);
        click(login, R.id.loginTextView);
        T activity = open(home);
        assertEquals(home, activity.getClass());
        return activity;
    }
}
