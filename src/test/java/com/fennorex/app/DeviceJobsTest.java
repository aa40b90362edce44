/*
 * Drives the devices tab and the device detail screens end to end against the backend: it logs in
 * as a role, taps as a user would, and checks what each screen shows. Answers come back later, so
 * the tests move the main looper by hand through waitFor and idle. Screens the app starts are
 * built from the recorded intent. child and back walk the parent through pause, stop, restart and
 * resume, the way a real visit to a child screen and return would. Plates are typed only through
 * the on-screen key panel.
 */
package com.fennorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennorex.app.activity.AddCarNumberActivity;
import com.fennorex.app.activity.DeleteCarNumberActivity;
import com.fennorex.app.activity.DeviceDetailActivity;
import com.fennorex.app.activity.MainActivity;
import com.fennorex.app.adapter.DeviceOneAdapter;
import com.fennorex.app.adapter.DeviceTwoAdapter;
import com.fennorex.app.fragment.MainDeviceFragment;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-10: the devices tab, reading, writing and deleting plates, device detail and control. */
public class DeviceJobsTest extends AppTestBase {

    /**
     * The admin's grid starts with 50 cells. A search narrows it to one lock, and the merchant and
     * parking filters narrow it to 12 and then 4. A pull to refresh applies the search text.
     */
    @Test
    public void adminDevicesTabGridSearchFiltersAndRefresh() {
        View tab = devicesTab(login("admin", MainActivity.class));
        RecyclerView rv = in(tab, R.id.recyclerView);
        waitRows(rv, 50);
        assertTrue(rv.getAdapter() instanceof DeviceOneAdapter);
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("A-001", label(rv, 0));

        ((EditText) in(tab, R.id.editText)).setText("0000012");
        tap(in(tab, R.id.searchTextView));
        waitRows(rv, 1);
        ((EditText) in(tab, R.id.editText)).setText("");
        waitRows(rv, 50);

        // The merchant filter takes effect on confirm. The parking filter below then applies
        // within that merchant, so 12 rows narrow to 4.
        choose(tab, R.id.nameLl, 2);
        waitRows(rv, 12);
        assertEquals("宁波慧泊停车管理有限公司", ((TextView) in(tab, R.id.merchantTextView)).getText().toString());
        choose(tab, R.id.locationLl, 2);
        waitRows(rv, 4);
        assertEquals("D-001", label(rv, 0));

        ((EditText) in(tab, R.id.editText)).setText("0000072");
        // Here the pull sends this text, not the search button, so the refresh must end on the
        // single matching lock.
        SwipeRefreshLayout refresh = in(tab, R.id.swipeRefreshLayout);
        pullToRefresh(refresh);
        waitRows(rv, 1);
        assertFalse(refresh.isRefreshing());
    }

    /**
     * A merchant gets the parking filter only. In the list view, a page 2 still in flight when a
     * search goes out must not be added to the one-row result, and the full list then pages on to
     * 62.
     */
    @Test
    public void merchantSeesOwnDeptListViewMorePagesAndDetail() {
        View tab = devicesTab(login("merchant", MainActivity.class));
        RecyclerView rv = in(tab, R.id.recyclerView);
        waitRows(rv, 50);
        assertEquals(View.GONE, in(tab, R.id.nameLl).getVisibility());
        choose(tab, R.id.locationLl, 2);
        waitRows(rv, 6);
        assertEquals("武林广场停车场", ((TextView) in(tab, R.id.parkingTextView)).getText().toString());
        choose(tab, R.id.locationLl, 0);
        waitRows(rv, 50);

        tap(in(tab, R.id.selectImageView));
        assertTrue(rv.getAdapter() instanceof DeviceTwoAdapter);
        rv.scrollBy(0, 100000); // page 2 is on its way when the search goes out
        EditText search = in(tab, R.id.editText);
        search.setText("0000012");
        // This uses performClick without idling, so the search goes out while page 2 is still
        // pending.
        in(tab, R.id.searchTextView).performClick();
        waitRows(rv, 1);
        search.setText("");
        waitRows(rv, 50);
        rv.scrollBy(0, 100000);
        // 50 rows plus the 12 on page 2 gives 62, so row 61 is the last lock.
        waitRows(rv, 62);
        View last = row(rv, 61);
        assertEquals("IMEI：861234560000062", ((TextView) in(last, R.id.imeiTextView)).getText().toString());
        tap(last);
        Intent started = waitForStarted(DeviceDetailActivity.class);
        assertEquals("1062", started.getStringExtra("id"));
    }

    /**
     * In the list view each row reads its own lock's plates, and the plates come back in a dialog
     * over the main screen.
     */
    @Test
    public void listViewReadsLockPlates() {
        MainActivity main = login("admin", MainActivity.class);
        View tab = devicesTab(main);
        RecyclerView rv = in(tab, R.id.recyclerView);
        waitRows(rv, 50);
        tap(in(tab, R.id.selectImageView));
        View first = row(rv, 0);
        assertEquals("12%", ((TextView) in(first, R.id.textView1)).getText().toString());
        assertEquals("已升锁", ((TextView) in(first, R.id.textView3)).getText().toString());
        tap(in(first, R.id.readTextView));
        waitForToast(main.getString(R.string.toast_msg_16));
        assertEquals(Arrays.asList("浙A10001", "沪B20001"), shownPlates(main));
    }

    /**
     * A lock with no voltage reading shows the bare unit, not a percentage, in both its list row
     * and the detail screen.
     */
    @Test
    public void lockWithoutReadingsShowsItsVoltageAsGiven() {
        View tab = devicesTab(login("admin", MainActivity.class));
        RecyclerView rv = in(tab, R.id.recyclerView);
        waitRows(rv, 50);
        choose(tab, R.id.nameLl, 2, 1);
        // This checks the first label as well as the count, so the wait ends only once this
        // merchant's locks are bound.
        waitFor("locks of the third merchant", () -> rv.getAdapter().getItemCount() == 6 && "E-001".equals(label(rv, 0)));
        tap(in(tab, R.id.selectImageView));
        View last = row(rv, 5); // lock 1080 has no voltage yet
        assertEquals("mV", ((TextView) in(last, R.id.textView1)).getText().toString());
        tap(last);
        DeviceDetailActivity detail = open(DeviceDetailActivity.class);
        waitFor("device info", () -> !text(detail, R.id.textView1).isEmpty());
        assertEquals("mV", text(detail, R.id.textView2));
    }

    /**
     * The detail screen shows the lock's figures. Each control must confirm with a toast and then
     * change the state or mode field, and lowering the lock changes the mode text as well. Each
     * step starts from the state the one before it left.
     */
    @Test
    public void detailShowsFiguresAndEachControlChangesTheLock() {
        DeviceDetailActivity detail = openDetail(0).get();
        assertEquals("IMEI：861234560000001", text(detail, R.id.imeiTextView));
        assertEquals("FN00001", text(detail, R.id.textView1));
        assertEquals("12%", text(detail, R.id.textView2)); // 3437 mV
        assertEquals("电池", text(detail, R.id.textView3));
        assertEquals("在线", text(detail, R.id.textView4));
        assertEquals("已升锁", text(detail, R.id.textView5));
        assertEquals("杭州捷停科技有限公司", text(detail, R.id.textView6));
        assertEquals("A-001", text(detail, R.id.textView7));
        assertEquals("自动模式", text(detail, R.id.textView8));

        control(detail, R.id.kzTextView2, R.id.textView5, "已降锁");
        assertEquals("手动模式", text(detail, R.id.textView8));
        control(detail, R.id.kzTextView1, R.id.textView5, "已升锁");
        control(detail, R.id.mdTextView2, R.id.textView8, "自动模式1");
        control(detail, R.id.kzTextView3, R.id.textView8, "自动模式");
        control(detail, R.id.mdTextView3, R.id.textView8, "自动模式2");
        control(detail, R.id.mdTextView5, R.id.textView8, "自动模式");
    }

    /**
     * The lock at grid position 4 is offline. A command, a plate read and a plate write each get
     * the same refusal toast, the lock state stays as it was, and the write screen stays open.
     */
    @Test
    public void offlineLockRefusesCommandsAndPlateReads() {
        ActivityController<DeviceDetailActivity> screen = openDetail(4);
        DeviceDetailActivity detail = screen.get();
        assertEquals("离线", text(detail, R.id.textView4));
        click(detail, R.id.kzTextView1);
        waitForToast("设备离线，指令下发失败");
        assertEquals("已升锁", text(detail, R.id.textView5));
        // Cleared between steps, because each step gives the same text and a stale toast would end
        // the next wait at once.
        ShadowToast.reset();
        click(detail, R.id.readTextView);
        waitForToast("设备离线，指令下发失败");
        ShadowToast.reset();
        click(detail, R.id.writeTextView);
        AddCarNumberActivity add = child(screen, AddCarNumberActivity.class).get();
        click(add, R.id.textView1);
        key(add, "浙");
        click(add, R.id.commitTextView);
        waitForToast("设备离线，指令下发失败");
        assertFalse(add.isFinishing());
    }

    /**
     * The parking filter needs a chosen merchant first. A search with no match shows the empty
     * view. Changing the merchant resets the parking label. The first wheel row puts the merchant
     * back to its default, which blocks the parking filter again.
     */
    @Test
    public void filterRulesAndEmptyResult() {
        MainActivity main = login("admin", MainActivity.class);
        View tab = devicesTab(main);
        RecyclerView rv = in(tab, R.id.recyclerView);
        waitRows(rv, 50);
        tap(in(tab, R.id.locationLl));
        waitForToast(main.getString(R.string.toast_msg_3));
        ((EditText) in(tab, R.id.editText)).setText("99999");
        tap(in(tab, R.id.searchTextView));
        waitRows(rv, 0);
        assertEquals(View.VISIBLE, in(tab, R.id.noDataLl).getVisibility());
        ((EditText) in(tab, R.id.editText)).setText("");
        waitRows(rv, 50);
        assertEquals(View.GONE, in(tab, R.id.noDataLl).getVisibility());

        choose(tab, R.id.nameLl, 1);
        choose(tab, R.id.locationLl, 2);
        waitRows(rv, 6);
        choose(tab, R.id.nameLl, 2, 1);
        waitFor("locks of the third merchant", () -> "E-001".equals(label(rv, 0)));
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.name_msg_12), ((TextView) in(tab, R.id.parkingTextView)).getText().toString());
        choose(tab, R.id.nameLl, 0);
        waitRows(rv, 50);
        assertEquals(main.getString(R.string.name_msg_11), ((TextView) in(tab, R.id.merchantTextView)).getText().toString());
        ShadowToast.reset();
        tap(in(tab, R.id.locationLl));
        waitForToast(main.getString(R.string.toast_msg_3));
    }

    /**
     * On an empty plate, box 3 leaves the key panel closed while box 1 opens it. A ninth key
     * replaces the eighth character. Delete clears back to the first box. After the done key, box
     * 2 reopens the panel.
     */
    @Test
    public void keyPanelRules() {
        ActivityController<DeviceDetailActivity> screen = openDetail(1);
        click(screen.get(), R.id.writeTextView);
        AddCarNumberActivity add = child(screen, AddCarNumberActivity.class).get();
        View panel = view(add, R.id.llView);
        click(add, R.id.textView3);
        assertEquals(View.GONE, panel.getVisibility());
        click(add, R.id.textView1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        for (String k : new String[]{"京", "A", "B", "C", "D", "E", "F", "G", "H"}) {
            key(add, k);
        }
        assertEquals("H", text(add, R.id.textView8));
        assertEquals("F", text(add, R.id.textView7));
        // null taps the delete key, which clears box 8 so the digit lands there.
        key(add, null);
        key(add, "9");
        assertEquals("9", text(add, R.id.textView8));
        for (int i = 0; i < 8; i++) {
            key(add, null);
        }
        assertEquals("", text(add, R.id.textView1));
        key(add, "沪");
        assertEquals("沪", text(add, R.id.textView1));
        click(add, R.id.wcTextView);
        assertEquals(View.GONE, panel.getVisibility());
        click(add, R.id.textView2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        key(add, "K");
        assertEquals("K", text(add, R.id.textView2));
    }

    /**
     * Reading from the detail screen gives the same two plates as reading from a list row.
     */
    @Test
    public void detailReadsPlates() {
        DeviceDetailActivity detail = openDetail(0).get();
        click(detail, R.id.readTextView);
        waitForToast(detail.getString(R.string.toast_msg_16));
        assertEquals(Arrays.asList("浙A10001", "沪B20001"), shownPlates(detail));
    }

    /**
     * Lock 1 starts with no plates. A commit with no characters is refused. A seven-character
     * plate is accepted and closes the write screen, and a new read shows only that plate.
     */
    @Test
    public void writesPlateThroughKeyPanelAndReadsItBack() {
        ActivityController<DeviceDetailActivity> screen = openDetail(1);
        DeviceDetailActivity detail = screen.get();
        click(detail, R.id.readTextView);
        waitForToast(detail.getString(R.string.toast_msg_16));
        // A read that finds no plates opens no plate dialog, so no okTextView exists.
        idle(500);
        assertNull(detail.getWindow().getDecorView().findViewById(R.id.okTextView));
        click(detail, R.id.writeTextView);
        ActivityController<AddCarNumberActivity> child = child(screen, AddCarNumberActivity.class);
        AddCarNumberActivity add = child.get();
        ShadowToast.reset();
        click(add, R.id.commitTextView);
        waitForToast(add.getString(R.string.toast_msg_18));

        click(add, R.id.textView1);
        for (String k : new String[]{"浙", "A", "1", "2", "3", "4", "5", "6"}) {
            key(add, k);
        }
        // Removes the eighth key, leaving seven characters and box 8 empty.
        key(add, null);
        assertEquals("", text(add, R.id.textView8));
        click(add, R.id.commitTextView);
        waitForToast(add.getString(R.string.toast_msg_19));
        assertTrue(add.isFinishing());
        back(child, screen);

        click(detail, R.id.readTextView);
        waitForToast(detail.getString(R.string.toast_msg_16));
        assertEquals(Arrays.asList("浙A12345"), shownPlates(detail));
    }

    /**
     * Starting with nothing ticked is refused. Ticking the first plate and starting deletes it and
     * closes the screen, and a new read shows only the other plate.
     */
    @Test
    public void deletesTickedPlates() {
        ActivityController<DeviceDetailActivity> screen = openDetail(0);
        DeviceDetailActivity detail = screen.get();
        click(detail, R.id.delTextView);
        ActivityController<DeleteCarNumberActivity> child = child(screen, DeleteCarNumberActivity.class);
        DeleteCarNumberActivity del = child.get();
        RecyclerView rv = view(del, R.id.recycleView);
        waitRows(rv, 2);
        click(del, R.id.startTextView);
        waitForToast(del.getString(R.string.toast_msg_26));
        tap(in(row(rv, 0), R.id.tipImageView));
        click(del, R.id.startTextView);
        waitForToast(del.getString(R.string.toast_msg_27));
        assertTrue(del.isFinishing());
        back(child, screen);

        click(detail, R.id.readTextView);
        waitForToast(detail.getString(R.string.toast_msg_16));
        assertEquals(Arrays.asList("沪B20001"), shownPlates(detail));
    }

    // ---- helpers ----

    private static View devicesTab(MainActivity main) {
        // Looks the tab up among the added fragments by type, and throws if no devices tab was
        // added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainDeviceFragment) {
                // requireView throws until the fragment's view exists, so the tab must already
                // have been created.
                return f.requireView();
            }
        }
        throw new AssertionError("no devices tab");
    }

    private static <T extends View> T in(View root, int id) {
        T v = root.findViewById(id);
        assertNotNull("view " + id, v);
        return v;
    }

    /** The label of a grid cell. */
    private static String label(RecyclerView rv, int pos) {
        // row scrolls the cell into view first, since a cell off screen has no view to read.
        return ((TextView) in(row(rv, pos), R.id.textView)).getText().toString();
    }

    private static void tap(View v) {
        v.performClick();
        idle(0);
    }

    private static void waitRows(RecyclerView rv, int n) {
        // The adapter may still be unset before the first answer, so it is checked for null before
        // its count.
        waitFor(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        idle(0);
    }

    /**
     * Taps a filter row until its select dialog opens (its list may still be on the way), taps on
     * the wheel the row k below the current one for each k, then confirms.
     */
    private static void choose(View tab, int filter, int... rows) {
        View decor = tab.getRootView();
        waitFor("select dialog", () -> {
            tap(in(tab, filter));
            return decor.findViewById(R.id.optionWheel) != null;
        });
        // tapWheel reads the wheel's height, so this waits for the dialog to be laid out first.
        idle(500);
        WheelView wheel = ((OptionWheelLayout) in(decor, R.id.optionWheel)).getWheelView();
        for (int k : rows) {
            tapWheel(wheel, k);
        }
        tap(in(decor, R.id.confirmTextView));
        idle(500);
    }

    /** Opens the detail of the lock at the given grid position of the admin's devices tab. */
    private static ActivityController<DeviceDetailActivity> openDetail(int pos) {
        View tab = devicesTab(login("admin", MainActivity.class));
        RecyclerView rv = in(tab, R.id.recyclerView);
        waitRows(rv, 50);
        // Tapping a cell starts the detail screen, which is built from that recorded intent so it
        // gets the lock id.
        tap(row(rv, pos));
        ActivityController<DeviceDetailActivity> screen =
                Robolectric.buildActivity(DeviceDetailActivity.class, waitForStarted(DeviceDetailActivity.class)).setup();
        // The first field fills only when the device info answer arrives.
        waitFor("device info", () -> !text(screen.get(), R.id.textView1).isEmpty());
        return screen;
    }

    /** Opens the screen the parent has just started; the parent goes to the background. */
    private static <T extends Activity> ActivityController<T> child(ActivityController<?> parent, Class<T> type) {
        // The parent is paused and stopped first, as it would be once the child covers it.
        parent.pause().stop();
        return Robolectric.buildActivity(type, waitForStarted(type)).setup();
    }

    /** The finished child goes away and the parent comes back to the front. */
    private static void back(ActivityController<?> child, ActivityController<?> parent) {
        // The child pauses, then the parent restarts and resumes, and only then is the child
        // stopped and destroyed.
        child.pause();
        parent.restart().resume();
        child.stop().destroy();
        idle(0);
    }

    private static void control(DeviceDetailActivity detail, int button, int field, String expected) {
        // Every control gives the same success text, so a leftover toast would end the wait early.
        ShadowToast.reset();
        click(detail, button);
        waitForToast(detail.getString(R.string.toast_msg_15));
        // The field may change after the toast, so it is awaited on its own.
        waitFor(expected, () -> expected.equals(text(detail, field)));
    }

    /** The plates the plate dialog shows; closes the dialog. */
    private static List<String> shownPlates(Activity a) {
        idle(500);
        TextView ok = view(a, R.id.okTextView);
        // The list is looked up next to the dialog's OK button, so another list on the screen with
        // the same id is not matched.
        RecyclerView rv = in((View) ok.getParent(), R.id.recyclerView);
        List<String> plates = new ArrayList<>();
        // Only laid-out children are read, which holds for the few plates these tests get back.
        for (int i = 0; i < rv.getChildCount(); i++) {
            plates.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        tap(ok);
        idle(500);
        return plates;
    }

    /** Taps the key with the given label on the plate key panel, or its delete key for null. */
    private static void key(AddCarNumberActivity a, String label) {
        // Lets the panel finish laying out its key rows before they are searched.
        idle(0);
        RecyclerView rv = view(a, R.id.recyclerView);
        for (int r = 0; r < rv.getChildCount(); r++) {
            ViewGroup keys = (ViewGroup) rv.getChildAt(r);
            for (int c = 0; c < keys.getChildCount(); c++) {
                View k = keys.getChildAt(c);
                // Delete has no text, so it is matched by view id; every other key is matched by
                // its exact label.
                boolean hit = label == null ? k.getId() == R.id.rlView
                        : k instanceof TextView && label.equals(((TextView) k).getText().toString());
                // Hidden keys are skipped, so a label is tapped only where the panel currently
                // shows it.
                if (hit && k.getVisibility() == View.VISIBLE) {
                    tap(k);
                    return;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }
}
