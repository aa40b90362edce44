/*
 * Hosts the device page and the order page in a view pager driven by a custom tab layout, and
 * swaps the tab icons and text colors when a tab is clicked. The pager adapter caches each page by
 * index and also records both pages in typed fields, which the event handler uses. While the
 * activity lives it is registered with the default EventBus, and an order-info-changed notice
 * makes the order page refresh.
 */
package com.fennorex.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.BaseFragment;
import com.fennorex.app.R;
import com.fennorex.app.eventbus.NoticeInfoEvent;
import com.fennorex.app.fragment.HomeDeviceFragment;
import com.fennorex.app.fragment.HomeOrderFragment;
import com.fennorex.app.util.NoticeName;
import com.fennorex.app.widget.MyTabLayout;
import com.fennorex.app.widget.MyViewPager;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements MyTabLayout.OnTabClickListener {

    private HomeActivity activity;
    /**
     * Page cache keyed by pager index, with 0 for the device page and 1 for the order page. Both
     * getItem and instantiateItem fill it.
     */
    private final ConcurrentHashMap<Integer, Fragment> fragments = new ConcurrentHashMap<>();
    private MyTabLayout tab_layout;
    private MyViewPager view_pager;
    private ImageView image1;
    private TextView text1;
    private ImageView image2;
    private TextView text2;
    /**
     * Typed handle set whenever getItem creates or returns page 0. It is null until that page has
     * been instantiated.
     */
    private HomeDeviceFragment homeDeviceFragment;
    /**
     * Typed handle for page 1. The event handler skips the refresh while it is still null.
     */
    private HomeOrderFragment homeOrderFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        activity = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).
                statusBarDarkFont(true).init();
        // Registered here and released in onDestroy. The isRegistered checks make a repeated call
        // of either method do nothing.
        registerEventBus();
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);
        image1 = findViewById(R.id.image1);
        text1 = findViewById(R.id.text1);
        image2 = findViewById(R.id.image2);
        text2 = findViewById(R.id.text2);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }

    private void initData() {
        // A limit of 3 is above the two pages, so both pages stay alive once they are created.
        view_pager.setOffscreenPageLimit(3);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(adapter);
        tab_layout.attachViewPager(view_pager);
        // Tab clicks come back to onTabClick, which updates the tab icons and colors.
        tab_layout.setTabClickListener(activity);
        view_pager.setCurrentItem(0);
    }

    @Override
    public void onTabClick(View v, int index) {
        viewChanged(index);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int index) {
            // 已创建的页面直接复用
            if (fragments.containsKey(index)) {
                // A cached page still sets the typed field, so a restored fragment becomes the one
                // the event handler talks to.
                Fragment tempFragment = fragments.get(index);
                if (index == 0) {
                    homeDeviceFragment = (HomeDeviceFragment) tempFragment;
                } else if (index == 1) {
                    homeOrderFragment = (HomeOrderFragment) tempFragment;
                }
                return Objects.requireNonNull(tempFragment);
            }
            BaseFragment fragment = null;
            switch (index) {
                case 0:
                    homeDeviceFragment = HomeDeviceFragment.newInstance();
                    fragment = homeDeviceFragment;
                    break;
                case 1:
                    homeOrderFragment = HomeOrderFragment.newInstance();
                    fragment = homeOrderFragment;
                    break;
                // Any index other than 0 or 1 leaves fragment null, and requireNonNull then
                // throws. A getCount of 2 keeps the pager within range.
                default:
                    break;
            }
            if (fragment != null) {
                fragments.put(index, fragment);
            }
            return Objects.requireNonNull(fragment);
        }

        /**
         * After the activity is recreated, the fragment manager hands back the restored page
         * without calling getItem. Caching it first lets getItem point the typed fields at it.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // On a first creation, super calls getItem, which builds and caches the page. This put
            // stores the same object again, and getItem then returns it from the cache.
            fragments.put(position, (Fragment) super.instantiateItem(container, position));
            return getItem(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void viewChanged(int position) {
        final int selectedTextColor = activity.getResources().getColor(R.color.color_333333);
        final int defaultTextColor = activity.getResources().getColor(R.color.color_999999);
        // Index 0 selects the device tab and index 1 the order tab. Any other index leaves both
        // tabs unchanged.
        if (position == 0) {
            image1.setImageResource(R.mipmap.main_img_1s);
            image2.setImageResource(R.mipmap.main_img_3);
            text1.setTextColor(selectedTextColor);
            text2.setTextColor(defaultTextColor);
        } else if (position == 1) {
            image1.setImageResource(R.mipmap.main_img_1);
            image2.setImageResource(R.mipmap.main_img_3s);
            text1.setTextColor(defaultTextColor);
            text2.setTextColor(selectedTextColor);
        }
    }

    /**
     * 注册eventBus
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 取消注册eventBus
     */
    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoticeInfoEvent messageEvent) {
        String noticeName = messageEvent.getNoticeName();
        // Notices with any other name are ignored.
        if (NoticeName.orderInfoChanged.equals(noticeName)) {
            //更新订单列表
            if (homeOrderFragment != null) {
                // Skipped when the order page has not been created yet.
                homeOrderFragment.refreshData();
            }
        }
    }
}
