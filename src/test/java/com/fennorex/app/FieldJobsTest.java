/*
 * Drives the field-staff screens of the app under Robolectric, always logged in as "om": finding a
 * lock by a typed or scanned code, binding it with a name and a photo, running the eight single
 * tests of a lock, and raising or lowering the locks of a parking in a batch. Each test walks from
 * the home screen through the screens in the order a user taps them, using the inherited helpers
 * for tapping, typing and waiting. It then checks marks, icons and toasts on screen, and reads the
 * resulting lock record back through StubServer.lockState. The private helpers at the end open the
 * entry screens, pick list rows and run single tests, so the test methods read as sequences of
 * user steps.
 */
package com.fennorex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.activity.BindDeviceActivity;
import com.fennorex.app.activity.ChooseMerchantActivity;
import com.fennorex.app.activity.ChooseParkingActivity;
import com.fennorex.app.activity.DeviceMoreTestActivity;
import com.fennorex.app.activity.DeviceTestActivity;
import com.fennorex.app.activity.HomeActivity;
import com.fennorex.app.activity.StartScanActivity;
import com.fennorex.stub.StubServer;
import com.google.gson.JsonObject;
import com.king.zxing.CameraScan;
import com.king.zxing.CaptureActivity;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18-20: field staff find and bind a lock, test locks one by one and in a batch. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldJobsTest extends AppTestBase {

    /**
     * Ids of the eight test buttons in a device-test row. Index k pairs with RESULTS[k]; both
     * arrays skip number 8, so index 7 holds the ninth view of each kind.
     */
    private static final int[] TESTS = {R.id.testTextView1, R.id.testTextView2, R.id.testTextView3,
            R.id.testTextView4, R.id.testTextView5, R.id.testTextView6, R.id.testTextView7, R.id.testTextView9};
    /**
     * Result marks that match TESTS by index. runTest waits for RESULTS[k] of a row to become
     * visible after it taps TESTS[k].
     */
    private static final int[] RESULTS = {R.id.resultImageView1, R.id.resultImageView2, R.id.resultImageView3,
            R.id.resultImageView4, R.id.resultImageView5, R.id.resultImageView6, R.id.resultImageView7,
            R.id.resultImageView9};

    @Test
    public void findLockByCodeOrScanAndBindItWithPhoto() throws IOException {
        StartScanActivity scan = scanScreen();
        // Submitting with the code field empty must give the name_msg_101 toast before any lookup.
        click(scan, R.id.commitTextView);
        waitForToast(scan.getString(R.string.name_msg_101));
        // An unknown code must get the lookup's not-found message as a toast.
        type(scan, R.id.editText, "NOPE123");
        click(scan, R.id.commitTextView);
        waitForToast("未找到该编号对应的车锁");
        // Code FN00003 belongs to lock id 1003. The screen passes that id as the parkingLockId
        // extra and empties the field after a hit.
        type(scan, R.id.editText, "FN00003");
        click(scan, R.id.commitTextView);
        Intent found = waitForStarted(BindDeviceActivity.class);
        assertEquals("1003", found.getStringExtra("parkingLockId"));
        assertEquals("", ((TextView) view(scan, R.id.editText)).getText().toString());

        // The scan icon starts CaptureActivity for a result. The answer is fed back with RESULT_OK
        // and the code under CameraScan.SCAN_RESULT, and the screen must copy it into the edit
        // field.
        click(scan, R.id.scanImageView);
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        clearStarted();
        shadowOf(scan).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra(CameraScan.SCAN_RESULT, "FN00002"));
        assertEquals("FN00002", ((TextView) view(scan, R.id.editText)).getText().toString());
        click(scan, R.id.commitTextView);
        // The second lookup opens the bind screen, which shows the IMEI of the lock behind
        // FN00002.
        BindDeviceActivity bind = open(BindDeviceActivity.class);
        assertEquals("IMEI：861234560000002", ((TextView) view(bind, R.id.imeiTextView)).getText().toString());

        // Submitting without a name gives toast_msg_22.
        click(bind, R.id.commitTextView);
        waitForToast(bind.getString(R.string.toast_msg_22));
        type(bind, R.id.editText2, "东门3号锁");
        // Creates a real PNG in the cache, so the bytes that are uploaded can be compared later.
        File photo = photo();
        pastPickerGuard();
        // Tapping the first tile of the photo grid starts PictureSelector. No gallery runs, so the
        // pick is completed by calling the result listener held in the selector config with one
        // LocalMedia for the file.
        row(view(bind, R.id.recyclerView), 0).findViewById(R.id.showImageView).performClick();
        waitForStarted(PictureSelectorSupporterActivity.class);
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        // With a name and a photo, the submit must give toast_msg_23 and close the screen.
        click(bind, R.id.commitTextView);
        waitForToast(bind.getString(R.string.toast_msg_23));
        assertTrue(bind.isFinishing());

        // Lock 1002 is the record behind FN00002. Its lockImg is a URL whose bytes must equal the
        // PNG written above, so the photo went up byte for byte.
        JsonObject lock = StubServer.lockState("1002");
        assertEquals("东门3号锁", lock.get("parkingLockName").getAsString());
        try (InputStream in = new URL(lock.get("lockImg").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void cancelledScanKeepsCodeAndBindingWithoutPhotoKeepsPicture() {
        StartScanActivity scan = scanScreen();
        type(scan, R.id.editText, "FN00007");
        click(scan, R.id.scanImageView);
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        clearStarted();
        // A cancelled scan returns RESULT_CANCELED with no data. The typed FN00007 must stay, so
        // the submit still finds lock 1007.
        shadowOf(scan).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        click(scan, R.id.commitTextView);
        BindDeviceActivity bind = open(BindDeviceActivity.class);
        type(bind, R.id.editText2, "北门锁");
        // Binding without picking a photo must still succeed with only the name.
        click(bind, R.id.commitTextView);
        waitForToast(bind.getString(R.string.toast_msg_23));
        JsonObject lock = StubServer.lockState("1007");
        assertEquals("北门锁", lock.get("parkingLockName").getAsString());
        // No photo was picked, so lockImg must be JSON null rather than an empty string or an
        // earlier image.
        assertTrue(lock.get("lockImg").isJsonNull());
    }

    @Test
    public void deviceTestsRunEightTestsOfALockAndLoadASecondPage() {
        ChooseMerchantActivity merchants = merchantScreen();
        // Next with no merchant chosen gives toast_msg_8.
        click(merchants, R.id.commitTextView);
        waitForToast(merchants.getString(R.string.toast_msg_8));
        // Picks merchant 0 and then parking 0 to reach that parking's device-test list.
        DeviceTestActivity tests = pick(pick(merchants, 0, ChooseParkingActivity.class), 0, DeviceTestActivity.class);
        RecyclerView list = view(tests, R.id.recyclerView);
        // The first page holds 50 locks; the second page later adds 6 more, for 56.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 50);

        // Expected toast for each test index: index 2 gives toast_msg_16, index 3 gives
        // toast_msg_19, and the other six give toast_msg_15.
        int[] toasts = {R.string.toast_msg_15, R.string.toast_msg_15, R.string.toast_msg_16, R.string.toast_msg_19,
                R.string.toast_msg_15, R.string.toast_msg_15, R.string.toast_msg_15, R.string.toast_msg_15};
        // Runs all eight tests on row 0, in order. Each must end with the success mark test_img_1
        // and its own toast.
        for (int k = 0; k < 8; k++) {
            runTest(list, 0, k);
            assertEquals(R.mipmap.test_img_1, mark(list, 0, RESULTS[k]));
            assertEquals(tests.getString(toasts[k]), ShadowToast.getTextOfLatestToast());
        }
        // After the eight tests, lock 1001 (row 0) must be left with lockStatus 2 and lockControl
        // 0.
        JsonObject lock = StubServer.lockState("1001");
        assertEquals(2, lock.getAsJsonObject("lockStatus").get("value").getAsInt());
        assertEquals(0, lock.getAsJsonObject("lockControl").get("value").getAsInt());

        runTest(list, 4, 0); // lock 1005 is offline
        // An offline lock gets the failure mark test_img_2 and the device-offline error text as
        // its toast.
        assertEquals(R.mipmap.test_img_2, mark(list, 4, RESULTS[0]));
        assertEquals("设备离线，指令下发失败", ShadowToast.getTextOfLatestToast());

        // Reaching row 49, the last of the first page, must load the second page and bring the
        // count to 56.
        row(list, 49);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 56);
    }

    @Test
    public void batchTestPicksLocksAndRaisesOrLowersThemInTurn() {
        // Merchant 1, parking 1 lists four locks, ids 1071 to 1074, which the batch run below
        // works through.
        DeviceTestActivity tests = pick(pick(merchantScreen(), 1, ChooseParkingActivity.class), 1,
                DeviceTestActivity.class);
        click(tests, R.id.createTextView);
        DeviceMoreTestActivity more = open(DeviceMoreTestActivity.class);
        RecyclerView list = view(more, R.id.recyclerView);
        waitFor("locks of the parking", () -> list.getAdapter().getItemCount() == 4);
        // Submitting with no lock picked gives toast_msg_21.
        click(more, R.id.commitTextView);
        waitForToast(more.getString(R.string.toast_msg_21));

        // Each tap on a row's check image adds one to numberTextView. The select-all icon becomes
        // select_img_p2 only once all four are picked.
        for (int k = 0; k < 4; k++) {
            row(list, k).findViewById(R.id.imageView).performClick();
            idle(0);
            assertPicked(more, k + 1, k == 3 ? R.mipmap.select_img_p2 : R.mipmap.select_img_p1);
        }
        // Select-all toggles: from all picked it clears to 0 and the p1 icon, and a second tap
        // picks all four again.
        click(more, R.id.selectImageView);
        assertPicked(more, 0, R.mipmap.select_img_p1);
        click(more, R.id.selectImageView);
        assertPicked(more, 4, R.mipmap.select_img_p2);

        String[] ids = {"1071", "1072", "1073", "1074"};
        TextView button = view(more, R.id.commitTextView);
        // With locks picked, the button offers name_msg_88. Pressing it lowers them all and
        // switches the text to name_msg_87, so raised(ids) then reports 0.
        assertEquals(more.getString(R.string.name_msg_88), button.getText().toString());
        click(more, R.id.commitTextView);
        waitFor("all lowered", () -> more.getString(R.string.name_msg_87).equals(button.getText().toString()));
        assertEquals(0, raised(ids));
        // Runs the main looper one task at a time: each step may pass one answer to the screen, so a
        // screen that waits for each answer raises at most one more lock per step, in list order.
        button.performClick();
        // The loop ends once all four locks are raised, with i capped at 500 rounds. Each round
        // compares the count before and after one task, so a jump of two fails at once.
        for (int i = 0, raised = 0; raised < ids.length; i++) {
            assertTrue("timed out raising", i < 500);
            boolean due = !shadowOf(Looper.getMainLooper()).isIdle();
            int before = raised(ids);
            if (due) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Waits 50 ms after running a task and 10 ms when the looper was idle, so work off the
            // main looper has time to post its reply.
            sleep(due ? 50 : 10);
            raised = raised(ids);
            assertTrue("one lock at a time", raised <= before + 1);
        }
        // Once the last lock is up, the button must go back to offering to lower them
        // (name_msg_88).
        waitFor("button offers lowering", () -> more.getString(R.string.name_msg_88).equals(button.getText().toString()));
    }

    @Test
    public void batchTestGoesPastALockWithoutImei() {
        DeviceMoreTestActivity more = batchScreen(2);
        RecyclerView list = view(more, R.id.recyclerView);
        // Merchant 2's first parking lists six locks, one of which has no IMEI. The batch run must
        // go past that lock and still lower lock 1079.
        waitFor("locks of the parking", () -> list.getAdapter().getItemCount() == 6); // 1080 has no IMEI
        // Picks every lock, including the one without an IMEI.
        click(more, R.id.selectImageView);
        TextView button = view(more, R.id.commitTextView);
        click(more, R.id.commitTextView);
        waitFor("all lowered", () -> more.getString(R.string.name_msg_87).equals(button.getText().toString()));
        assertEquals(2, StubServer.lockState("1079").getAsJsonObject("lockStatus").get("value").getAsInt());
    }

    @Test
    public void batchListRefreshedWhileItsSecondPageLoadsStartsOver() {
        DeviceMoreTestActivity more = batchScreen(0);
        RecyclerView list = view(more, R.id.recyclerView);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 50);
        // A pull-to-refresh while the second page is loading must start the list over. 56 is the
        // full count once both pages are in.
        refreshWhileSecondPageLoads(view(more, R.id.swipeRefreshLayout), list, 56);
    }

    /** The batch test screen for the first parking of the given merchant. */
    private static DeviceMoreTestActivity batchScreen(int merchant) {
        DeviceTestActivity tests = pick(pick(merchantScreen(), merchant, ChooseParkingActivity.class), 0,
                DeviceTestActivity.class);
        // Always takes parking 0. The batch screen opens from createTextView on the device-test
        // screen.
        click(tests, R.id.createTextView);
        return open(DeviceMoreTestActivity.class);
    }

    /**
     * Logs in as field staff, lets the home screen settle, and opens the scan screen from the
     * first shortcut, kzTextView1.
     */
    private static StartScanActivity scanScreen() {
        HomeActivity home = login("om", HomeActivity.class);
        idle(0);
        click(home, R.id.kzTextView1);
        return open(StartScanActivity.class);
    }

    /**
     * Same login as scanScreen, but opens the merchant list from the second shortcut, kzTextView2.
     */
    private static ChooseMerchantActivity merchantScreen() {
        HomeActivity home = login("om", HomeActivity.class);
        idle(0);
        click(home, R.id.kzTextView2);
        return open(ChooseMerchantActivity.class);
    }

    /** Taps a row of a choice list, then Next, and opens the screen that follows. */
    private static <T extends Activity> T pick(Activity screen, int position, Class<T> next) {
        RecyclerView list = view(screen, R.id.recyclerView);
        // The list fills after a reply, so this waits until the adapter exists and has a row at
        // position before tapping it.
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        row(list, position).performClick();
        click(screen, R.id.commitTextView);
        return open(next);
    }

    /**
     * Taps button TESTS[test] of the row, then polls until its result mark is visible, calling
     * idle(50) in each poll. The closing idle(500) gives the toast time to appear before the
     * caller reads it.
     */
    private static void runTest(RecyclerView list, int position, int test) {
        row(list, position).findViewById(TESTS[test]).performClick();
        waitFor("mark of test " + test, () -> {
            idle(50);
            // The row is fetched again in each poll rather than held, so a view that was rebound
            // when the result arrived is still found.
            View result = row(list, position).findViewById(RESULTS[test]);
            return result.getVisibility() == View.VISIBLE;
        });
        idle(500);
    }

    /**
     * Returns the resource id that the mark's drawable was created from, so callers compare
     * against R.mipmap ids.
     */
    private static int mark(RecyclerView list, int position, int id) {
        return image(row(list, position).findViewById(id));
    }

    private static int image(ImageView view) {
        // Robolectric's drawable shadow records the resource id a drawable was inflated from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks the picked count text and the select-all icon together, since the screen updates both
     * on each pick.
     */
    private static void assertPicked(Activity more, int count, int icon) {
        assertEquals(String.valueOf(count), ((TextView) view(more, R.id.numberTextView)).getText().toString());
        assertEquals(icon, image(view(more, R.id.selectImageView)));
    }

    /** How many of the locks, from the first on, the stand-in holds raised; fails if they are not raised in turn. */
    private static int raised(String[] ids) {
        // Builds one status digit per lock, in ids order; for example "1122" means the first two
        // are raised and the last two lowered.
        StringBuilder states = new StringBuilder();
        for (String id : ids) {
            states.append(StubServer.lockState(id).getAsJsonObject("lockStatus").get("value").getAsInt());
        }
        // The pattern 1*2* allows only raised locks followed by lowered ones, so "1212" fails as
        // out of order.
        assertTrue("raised in turn: " + states, states.toString().matches("1*2*"));
        // Returns the index of the first 2, which is the number of leading raised locks: "1122"
        // gives 2, "2222" gives 0, and "1111" has no 2 and gives 4.
        return states.indexOf("2") < 0 ? ids.length : states.indexOf("2");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a 16x16 PNG of a single colour to the app cache as lock.png. Its bytes are later
     * compared with the image stored for the lock.
     */
    private static File photo() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(10, 196, 130));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lock.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
