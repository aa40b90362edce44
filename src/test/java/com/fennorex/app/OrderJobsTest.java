/*
 * Drives the alarm, work-order and figures screens under Robolectric, logged in either as "admin"
 * on the MainActivity tabs or as "om" on the HomeActivity tabs. Tests open a tab with tab(), wait
 * on list counts and texts, and follow taps into alarm detail, order creation and order detail.
 * Each result is checked by reopening lists and details after a submit. Pictures are made as real
 * PNG files and handed to the screen through PictureSelector's stored result listener. They are
 * later compared byte for byte with the data behind the URLs shown in the detail grids. The
 * private helpers at the end wrap tab switching, text reading, searching, wheel picking and an
 * upload that fails once and is then repeated.
 */
package com.fennorex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.activity.CreateOrderActivity;
import com.fennorex.app.activity.HomeActivity;
import com.fennorex.app.activity.MainActivity;
import com.fennorex.app.activity.OrderDetailActivity;
import com.fennorex.app.activity.WarmDetailActivity;
import com.fennorex.app.adapter.SelectImageAdapter;
import com.fennorex.app.fragment.HomeOrderFragment;
import com.fennorex.app.fragment.MainDataFragment;
import com.fennorex.app.fragment.MainOrderFragment;
import com.fennorex.app.fragment.MainWarmFragment;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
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
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 11-16 and 21: alarms, work orders (list, create, detail, reply) and figures. */
public class OrderJobsTest extends AppTestBase {

    @Test
    public void alarmsTabListsSearchesPagesRefreshesAndOpensDetail() throws Exception {
        MainActivity main = login("admin", MainActivity.class);
        View page = tab(main, 1, MainWarmFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor("first page of alarms", () -> count(list) == 50);
        // The alarm list loads 50 first; 60 is the total once the second page is in.
        refreshWhileSecondPageLoads(page.findViewById(R.id.swipeRefreshLayout), list, 60);

        // Searching one IMEI narrows the list to its single alarm. The detail must repeat its IMEI
        // and reason and show the parking name.
        search(page, "861234560000008");
        waitFor("alarms of one IMEI", () -> count(list) == 1);
        assertEquals("IMEI：861234560000008", text(row(list, 0), R.id.imeiTextView));
        String reason = text(row(list, 0), R.id.msgTextView);
        row(list, 0).performClick();
        WarmDetailActivity detail = open(WarmDetailActivity.class);
        assertEquals("IMEI：861234560000008", text(detail, R.id.imeiTextView));
        assertEquals(reason, text(detail, R.id.textView4));
        assertEquals("西湖文化广场停车场", text(detail, R.id.textView2));
        ((TextView) page.findViewById(R.id.editText)).setText("");
        waitFor("search cleared", () -> count(list) == 50);
    }

    @Test
    public void orderMadeFromAlarmIsFiledAgainstIt() {
        MainActivity main = login("admin", MainActivity.class);
        RecyclerView alarms = tab(main, 1, MainWarmFragment.class).findViewById(R.id.recyclerView);
        waitFor("alarms", () -> count(alarms) > 0);
        // substring(5) drops the five-character "IMEI：" prefix and leaves the bare IMEI.
        String imei = text(row(alarms, 0), R.id.imeiTextView).substring(5);
        String reason = text(row(alarms, 0), R.id.msgTextView);
        row(alarms, 0).performClick();
        WarmDetailActivity detail = open(WarmDetailActivity.class);
        click(detail, R.id.createTextView);
        CreateOrderActivity create = open(CreateOrderActivity.class);
        // An order started from an alarm detail shows the alarm block (warmMsgLl), filled with
        // that alarm's IMEI.
        assertEquals(View.VISIBLE, view(create, R.id.warmMsgLl).getVisibility());
        assertEquals(imei, text(create, R.id.textView3));
        type(create, R.id.textView1, "告警工单");
        type(create, R.id.msgEditText, "请尽快处理");
        click(create, R.id.commitTextView);
        // toast_msg_7 is the success message; the create screen then closes.
        waitForToast(create.getString(R.string.toast_msg_7));
        assertTrue(create.isFinishing());

        RecyclerView orders = tab(main, 2, MainOrderFragment.class).findViewById(R.id.recyclerView);
        // The new order must come first in the orders tab, with its title at the end of the row's
        // imeiTextView.
        waitFor("new order on top", () -> text(row(orders, 0), R.id.imeiTextView).endsWith("告警工单"));
        row(orders, 0).performClick();
        OrderDetailActivity order = open(OrderDetailActivity.class);
        waitFor("order detail", () -> "告警工单".equals(text(order, R.id.textView1)));
        // The order detail shows the alarm block with the IMEI and the reason taken from the
        // alarm's list row.
        assertEquals(View.VISIBLE, view(order, R.id.msgLl1).getVisibility());
        assertEquals(imei, text(order, R.id.textView9));
        assertEquals(reason, text(order, R.id.textView11));
    }

    @Test
    public void ordersTabFiltersSearchesPagesAndRefreshes() throws Exception {
        MainActivity main = login("admin", MainActivity.class);
        View page = tab(main, 2, MainOrderFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor("first page of orders", () -> count(list) == 50);
        refreshWhileSecondPageLoads(page.findViewById(R.id.swipeRefreshLayout), list, 60);

        // Each status filter (pending, in progress, done) must give 15 orders. The check reads row
        // 14, the last, so the whole list carries the label and not only its top.
        int[] filters = {R.id.textView2, R.id.textView3, R.id.textView4};
        String[] labels = {"待处理", "处理中", "已完成"};
        for (int i = 0; i < filters.length; i++) {
            page.findViewById(filters[i]).performClick();
            String label = labels[i];
            waitFor(label, () -> count(list) == 15 && label.equals(text(row(list, 14), R.id.textView)));
        }
        // Two quick taps, textView3 then textView2: the list must end with textView2's orders, so
        // an earlier answer arriving late must not replace it.
        page.findViewById(R.id.textView3).performClick();
        page.findViewById(R.id.textView2).performClick(); // while the first tab's list is on its way
        waitFor("tab tapped last", () -> count(list) == 15 && "待处理".equals(text(row(list, 0), R.id.textView)));
        page.findViewById(R.id.textView1).performClick();
        waitFor("all orders", () -> count(list) == 50);

        // The search matches order text: "升降异常" finds 5 orders.
        search(page, "升降异常");
        waitFor("orders found by text", () -> count(list) == 5);
        ((TextView) page.findViewById(R.id.editText)).setText("");
        waitFor("search cleared", () -> count(list) == 50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createOrderWithHandlerAndPictures() throws IOException {
        MainActivity main = login("admin", MainActivity.class);
        View page = tab(main, 2, MainOrderFragment.class);
        RecyclerView orders = page.findViewById(R.id.recyclerView);
        waitFor("orders", () -> count(orders) == 50);
        page.findViewById(R.id.addLl).performClick();
        CreateOrderActivity create = open(CreateOrderActivity.class);
        // A plain new order has no alarm, so the alarm block stays GONE.
        assertEquals(View.GONE, view(create, R.id.warmMsgLl).getVisibility());

        // An empty title gives toast_msg_4; a title with no content gives toast_msg_5.
        click(create, R.id.commitTextView);
        waitForToast(create.getString(R.string.toast_msg_4));
        type(create, R.id.textView1, "更换车位锁电池");
        click(create, R.id.commitTextView);
        waitForToast(create.getString(R.string.toast_msg_5));
        type(create, R.id.msgEditText, "电池电压过低，请更换");

        // Taps msgLl again on each poll until the option wheel is in the window, since the handler
        // list may not be loaded at the first tap.
        waitFor("handler list", () -> {
            click(create, R.id.msgLl);
            return create.getWindow().getDecorView().findViewById(R.id.optionWheel) != null;
        });
        // Row 2 below the middle of the wheel must hold the handler "李工".
        pickOnWheel(create, 2);
        assertEquals("李工", text(create, R.id.textView2));

        // The permissions are granted before the picker is opened, so the picker can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = view(create, R.id.recyclerView);
        // Three pictures plus the add tile make four grid items. Closing item 1 leaves three, and
        // the file list drops the same index so both stay in step.
        List<File> pictures = pickPictures(grid, 3);
        assertEquals(4, count(grid));
        row(grid, 1).findViewById(R.id.closeImageView).performClick();
        pictures.remove(1);
        assertEquals(3, count(grid));
        // After the removal, index 1 is the third file made; its first upload is made to fail.
        submitAgainAfterFailedUpload(create, pictures.get(1));
        waitForToast(create.getString(R.string.toast_msg_7));
        assertTrue(create.isFinishing());

        // The orders tab must refresh by itself after creation and show the new order first.
        waitFor("list refreshed", () -> text(row(orders, 0), R.id.imeiTextView).endsWith("更换车位锁电池"));
        row(orders, 0).performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        waitFor("detail", () -> "李工".equals(text(detail, R.id.textView4)));
        assertEquals("电池电压过低，请更换", text(detail, R.id.textView6));
        assertEquals("待处理", text(detail, R.id.textView5));
        assertSameFiles(pictures, view(detail, R.id.recyclerView));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orderDetailShowsDataAndTakesReply() throws IOException {
        MainActivity main = login("admin", MainActivity.class);
        RecyclerView orders = tab(main, 2, MainOrderFragment.class).findViewById(R.id.recyclerView);
        waitFor("orders", () -> count(orders) == 50);
        // Row 4 is an order in progress with one attachment and no alarm block.
        row(orders, 4).performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        waitFor("detail", () -> "处理中".equals(text(detail, R.id.textView5)));
        // The list row shows the title after the label "工单标题：", while the detail shows the title
        // alone.
        assertEquals(text(row(orders, 4), R.id.imeiTextView), "工单标题：" + text(detail, R.id.textView1));
        RecyclerView attachments = view(detail, R.id.recyclerView);
        assertEquals(1, count(attachments));
        assertEquals(View.GONE, view(detail, R.id.msgLl1).getVisibility());

        // An empty reply gives toast_msg_11. After the text is typed, a submit still stops with
        // toast_msg_12 while no picture has been picked.
        click(detail, R.id.commitTextView);
        waitForToast(detail.getString(R.string.toast_msg_11));
        type(detail, R.id.msgEditText, "已更换电池");
        click(detail, R.id.commitTextView);
        waitForToast(detail.getString(R.string.toast_msg_12));

        RecyclerView grid = view(detail, R.id.recyclerViewOne);
        List<File> pictures = pickPictures(grid, 1);
        click(detail, R.id.msgLl);
        // Row 2 below the middle of the status wheel sets "已完成".
        pickOnWheel(detail, 2);
        assertEquals("已完成", text(detail, R.id.textView8));
        submitAgainAfterFailedUpload(detail, pictures.get(0));
        waitForToast(detail.getString(R.string.toast_msg_7));
        assertTrue(detail.isFinishing());

        // Back in the list, row 4 must show done. Reopened, it shows the reply with the submit
        // button and reply panel hidden, and the same pictures in recyclerViewOne.
        waitFor("list refreshed", () -> "已完成".equals(text(row(orders, 4), R.id.textView)));
        row(orders, 4).performClick();
        OrderDetailActivity done = open(OrderDetailActivity.class);
        waitFor("reply shown", () -> "已更换电池".equals(text(done, R.id.msgEditText)));
        assertEquals(View.GONE, view(done, R.id.commitTextView).getVisibility());
        assertEquals(View.GONE, view(done, R.id.rpLl).getVisibility());
        assertSameFiles(pictures, view(done, R.id.recyclerViewOne));
    }

    @Test
    public void fieldStaffOpeningNewOrderMovesItToInProgress() {
        HomeActivity home = login("om", HomeActivity.class);
        View page = tab(home, 1, HomeOrderFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // As field staff, opening a pending order moves it to in progress. The pending list drops
        // from 15 to 14, and in progress grows from 15 to 16 with that order in row 1.
        page.findViewById(R.id.textView2).performClick();
        waitFor("new orders", () -> count(list) == 15);
        String title = text(row(list, 0), R.id.imeiTextView);
        row(list, 0).performClick();
        open(OrderDetailActivity.class);
        waitFor("list refreshed without it", () -> count(list) == 14);
        page.findViewById(R.id.textView3).performClick();
        waitFor("orders in progress", () -> count(list) == 16);
        assertEquals(title, text(row(list, 1), R.id.imeiTextView));
    }

    @Test
    public void orderTabsFollowOrderChangesAfterTheHomeScreensAreRecreated() {
        login("om", HomeActivity.class);
        // Builds a second HomeActivity and recreates it, so the order tab is used from a rebuilt
        // screen. Its list must still refresh when an order changes.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.recreate();
        View page = tab(home.get(), 1, HomeOrderFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        page.findViewById(R.id.textView2).performClick();
        waitFor("new orders", () -> count(list) == 15);
        row(list, 0).performClick();
        open(OrderDetailActivity.class);
        waitFor("list refreshed without it", () -> count(list) == 14);

        login("admin", MainActivity.class);
        // The same recreation for the admin screen: a new order must still appear first in the
        // rebuilt orders tab.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.recreate();
        page = tab(main.get(), 2, MainOrderFragment.class);
        RecyclerView orders = page.findViewById(R.id.recyclerView);
        waitFor("orders", () -> count(orders) == 50);
        page.findViewById(R.id.addLl).performClick();
        CreateOrderActivity create = open(CreateOrderActivity.class);
        type(create, R.id.textView1, "重建后新建的工单");
        type(create, R.id.msgEditText, "内容");
        click(create, R.id.commitTextView);
        waitForToast(create.getString(R.string.toast_msg_7));
        waitFor("list refreshed", () -> text(row(orders, 0), R.id.imeiTextView).endsWith("重建后新建的工单"));
    }

    @Test
    public void onlyFieldStaffMoveNewOrders() {
        MainActivity main = login("admin", MainActivity.class);
        RecyclerView list = tab(main, 2, MainOrderFragment.class).findViewById(R.id.recyclerView);
        waitFor("orders", () -> count(list) == 50);
        // Opening the same pending order twice as admin must leave it "待处理" both times, since only
        // field staff move it on.
        for (int i = 0; i < 2; i++) {
            row(list, 3).performClick();
            OrderDetailActivity detail = open(OrderDetailActivity.class);
            waitFor("detail", () -> !text(detail, R.id.textView5).isEmpty());
            assertEquals("待处理", text(detail, R.id.textView5));
        }
    }

    @Test
    public void figuresTabShowsTheCounts() {
        MainActivity main = login("admin", MainActivity.class);
        View page = tab(main, 3, MainDataFragment.class);
        // Seed: 80 locks, every fifth offline; 60 alarms on distinct locks, 30 still unhandled; 5 parkings.
        waitFor("figures", () -> "80".equals(text(page, R.id.textView1)));
        // 64 and 16 follow from the seed: a fifth of 80 locks is 16, and 80 - 16 = 64.
        assertEquals("64", text(page, R.id.textView2));
        assertEquals("16", text(page, R.id.textView3));
        assertEquals("30", text(page, R.id.textView4));
        assertEquals("60", text(page, R.id.textView5));
        assertEquals("5", text(page, R.id.textView6));
    }

    @Test
    public void fieldStaffOrdersTabListsFiltersSearchesAndOpensDetail() {
        HomeActivity home = login("om", HomeActivity.class);
        View page = tab(home, 1, HomeOrderFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor("orders", () -> count(list) == 50);
        // The done filter must give 15 orders, each labelled "已完成".
        page.findViewById(R.id.textView4).performClick();
        waitFor("done orders", () -> count(list) == 15 && "已完成".equals(text(row(list, 0), R.id.textView)));
        page.findViewById(R.id.textView2).performClick();
        // Tapping textView2 and then textView3 must end on the in-progress list, even if the
        // pending answer arrives late.
        page.findViewById(R.id.textView3).performClick(); // while the first tab's list is on its way
        waitFor("tab tapped last", () -> count(list) == 15 && "处理中".equals(text(row(list, 0), R.id.textView)));
        page.findViewById(R.id.textView1).performClick();
        waitFor("all orders", () -> count(list) == 50);

        search(page, "升降异常");
        waitFor("orders found by text", () -> count(list) == 5);
        // The row title carries the "工单标题：" label, and the detail title must match it once the
        // label is added.
        String title = text(row(list, 0), R.id.imeiTextView);
        row(list, 0).performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        waitFor("detail", () -> title.equals("工单标题：" + text(detail, R.id.textView1)));
    }

    // ---- helpers ----

    /** Taps tab i of the home screen and returns the view of the fragment it shows. */
    private static View tab(Activity home, int i, Class<? extends Fragment> type) {
        ViewGroup tabs = view(home, R.id.tab_layout);
        // Tabs are the direct children of tab_layout, in order. The idle(100) lets the fragment
        // attach before the fragment manager is searched.
        tabs.getChildAt(i).performClick();
        idle(100);
        // Returns the view of the first fragment of the asked class. requireView throws if that
        // fragment has no view yet.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.requireView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int count(RecyclerView list) {
        // Throws NullPointerException while the list has no adapter, so waits that might run
        // before it is set check for one first.
        return list.getAdapter().getItemCount();
    }

    private static String text(View parent, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as EditText.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void search(View page, String text) {
        ((TextView) page.findViewById(R.id.editText)).setText(text);
        page.findViewById(R.id.searchTextView).performClick();
    }

    /** Taps row k below the middle of the open wheel dialog, then confirms. */
    private static void pickOnWheel(Activity activity, int k) {
        // The wait before gives the wheel dialog time to show; the wait after lets the confirm
        // take effect before the caller reads the picked text.
        idle(500);
        View wheel = ((OptionWheelLayout) view(activity, R.id.optionWheel)).getWheelView();
        tapWheel(wheel, k);
        click(activity, R.id.confirmTextView);
        idle(500);
    }

    /**
     * Taps the add tile, then plays the gallery: real PNG files made here go to the result listener
     * the screen handed to PictureSelector's forResult (public in its SelectorConfig).
     */
    private static List<File> pickPictures(RecyclerView grid, int n) throws IOException {
        Activity activity = (Activity) grid.getContext();
        pastPickerGuard();
        // The add tile is always the last grid item, after any pictures already picked.
        row(grid, count(grid) - 1).findViewById(R.id.showImageView).performClick();
        idle(0); // without the permissions the screen first explains them: go on
        if (activity.getWindow().getDecorView().findViewById(R.id.rightTextView) != null) {
            click(activity, R.id.rightTextView);
        }
        waitForStarted(PictureSelectorSupporterActivity.class);
        ArrayList<LocalMedia> result = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each file differs in width (4 + i) and colour (+ i), so no two have equal bytes and
            // a change of order is caught.
            File file = new File(activity.getCacheDir(), "picked" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(4 + i, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF0AC482 + i);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = LocalMedia.generateLocalMedia(activity, file.getAbsolutePath());
            media.setRealPath(file.getAbsolutePath());
            result.add(media);
            files.add(file);
        }
        // All n pictures go to the listener in one call, as a single pick.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        idle(0);
        return files;
    }

    /**
     * Submits with the picture unreadable, so its upload fails: the screen says so and stays. Then
     * puts the picture back and submits again.
     */
    private static void submitAgainAfterFailedUpload(Activity screen, File picture) throws IOException {
        // The bytes are kept in memory so the deleted file can be restored exactly for the second
        // submit.
        byte[] kept = Files.readAllBytes(picture.toPath());
        assertTrue(picture.delete());
        click(screen, R.id.commitTextView);
        waitForToast(screen.getString(R.string.toast_msg_6));
        // After the failed upload, toast_msg_6 shows and the screen must stay open, so the user
        // can try again.
        assertFalse(screen.isFinishing());
        Files.write(picture.toPath(), kept);
        // Sends the second submit; the caller waits for the success toast and the close.
        click(screen, R.id.commitTextView);
    }

    /** The grid shows stand-in addresses whose bytes are the local files, in order. */
    private static void assertSameFiles(List<File> files, RecyclerView grid) throws IOException {
        // getList gives the URLs behind the grid in order. The counts must match before the bytes
        // are compared pairwise.
        List<String> urls = ((SelectImageAdapter) grid.getAdapter()).getList();
        assertEquals(files.size(), urls.size());
        for (int i = 0; i < files.size(); i++) {
            try (InputStream in = new URL(urls.get(i)).openStream()) {
                assertArrayEquals(Files.readAllBytes(files.get(i).toPath()), in.readAllBytes());
            }
        }
    }
}
