/*
 * Hosts four pages (device, alarm, order, data fragments) in a MyViewPager tied to MyTabLayout,
 * and recolors the bottom tab icons and labels when a tab is clicked. The inner adapter builds
 * each page once per position, caches it in a map and keeps typed fields pointing at the live
 * instances, including pages the FragmentManager restores after recreation. One second after setup
 * it requests config and saves the role id. It registers with EventBus in initView and unregisters
 * in onDestroy; an orderInfoChanged notice makes the order page refresh.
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
import com.fennorex.app.bean.ConfigBean;
import com.fennorex.app.eventbus.NoticeInfoEvent;
import com.fennorex.app.fragment.MainDataFragment;
import com.fennorex.app.fragment.MainDeviceFragment;
import com.fennorex.app.fragment.MainOrderFragment;
import com.fennorex.app.fragment.MainWarmFragment;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.NoticeName;
import com.fennorex.app.util.SaveUtil;
import com.fennorex.app.widget.MyTabLayout;
import com.fennorex.app.widget.MyViewPager;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面activity
 * 主要内容是：tab切换fragment
 */
public class MainActivity extends BaseActivity implements MyTabLayout.OnTabClickListener {

    private MainActivity activity;

    private MyTabLayout tab_layout;
    private MyViewPager view_pager;

    private ImageView image1;
    private TextView text1;
    private ImageView image2;
    private TextView text2;
    private ImageView image3;
    private TextView text3;
    private ImageView image4;
    private TextView text4;

    /**
     * Maps pager positions 0 to 3 to their fragments; filled by getItem for new pages and by
     * instantiateItem for restored ones.
     */
    private final ConcurrentHashMap<Integer, Fragment> fragments = new ConcurrentHashMap<>();
    private MainDeviceFragment mainDeviceFragment; //设备
    private MainWarmFragment mainWarmFragment; //告警
    private MainOrderFragment mainOrderFragment; //工单
    private MainDataFragment mainDataFragment; //数据

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        activity = MainActivity.this;

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        // Registered before any page exists, which is why onMessageEvent null-checks
        // mainOrderFragment.
        registerEventBus();

        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        image1 = findViewById(R.id.image1);
        text1 = findViewById(R.id.text1);

        image2 = findViewById(R.id.image2);
        text2 = findViewById(R.id.text2);

        image3 = findViewById(R.id.image3);
        text3 = findViewById(R.id.text3);

        image4 = findViewById(R.id.image4);
        text4 = findViewById(R.id.text4);

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterEventBus();
    }

    private void initData() {
        // A limit of 3 with four pages lets the pager keep every page attached once created, so
        // the typed fragment fields keep pointing at live pages.
        view_pager.setOffscreenPageLimit(3);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(pagerAdapter);

        tab_layout.attachViewPager(view_pager);
        // Tab clicks reach onTabClick, which only recolors the bar through viewChanged.
        tab_layout.setTabClickListener(activity);

        view_pager.setCurrentItem(0);
        // Config is fetched one second after setup, on the pager's message queue, rather than
        // during initView.
        view_pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadConfig();
            }
        }, 1000);
    }

    @Override
    public void onTabClick(View view, int tab) {
        viewChanged(tab);
    }

    private void viewChanged(int tab) {
        // The chosen tab gets color_333333 and its "s" icon; the other three get color_999999 and
        // plain icons. For example, tab 2 sets image3 to main_img_3s and text3 to the selected
        // color. A tab outside 0 to 3 changes nothing.
        int selectColor = activity.getResources().getColor(R.color.color_333333);
        int normalColor = activity.getResources().getColor(R.color.color_999999);
        if (tab == 0) {
            image1.setImageResource(R.mipmap.main_img_1s);
            image2.setImageResource(R.mipmap.main_img_2);
            image3.setImageResource(R.mipmap.main_img_3);
            image4.setImageResource(R.mipmap.main_img_4);
            text1.setTextColor(selectColor);
            text2.setTextColor(normalColor);
            text3.setTextColor(normalColor);
            text4.setTextColor(normalColor);
        } else if (tab == 1) {
            image1.setImageResource(R.mipmap.main_img_1);
            image2.setImageResource(R.mipmap.main_img_2s);
            image3.setImageResource(R.mipmap.main_img_3);
            image4.setImageResource(R.mipmap.main_img_4);
            text1.setTextColor(normalColor);
            text2.setTextColor(selectColor);
            text3.setTextColor(normalColor);
            text4.setTextColor(normalColor);
        } else if (tab == 2) {
            image1.setImageResource(R.mipmap.main_img_1);
            image2.setImageResource(R.mipmap.main_img_2);
            image3.setImageResource(R.mipmap.main_img_3s);
            image4.setImageResource(R.mipmap.main_img_4);
            text1.setTextColor(normalColor);
            text2.setTextColor(normalColor);
            text3.setTextColor(selectColor);
            text4.setTextColor(normalColor);
        } else if (tab == 3) {
            image1.setImageResource(R.mipmap.main_img_1);
            image2.setImageResource(R.mipmap.main_img_2);
            image3.setImageResource(R.mipmap.main_img_3);
            image4.setImageResource(R.mipmap.main_img_4s);
            text1.setTextColor(normalColor);
            text2.setTextColor(normalColor);
            text3.setTextColor(normalColor);
            text4.setTextColor(selectColor);
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Cached path: the typed field is repointed at the cached instance. The cast assumes
            // each position always holds the type that getItem creates for it.
            if (fragments.containsKey(position)) {
                Fragment fragment = fragments.get(position);
                if (fragment != null) {
                    if (position == 0) {
                        mainDeviceFragment = (MainDeviceFragment) fragment;
                    } else if (position == 1) {
                        mainWarmFragment = (MainWarmFragment) fragment;
                    } else if (position == 2) {
                        mainOrderFragment = (MainOrderFragment) fragment;
                    } else if (position == 3) {
                        mainDataFragment = (MainDataFragment) fragment;
                    }
                }
                // ConcurrentHashMap rejects null values, so a key that is present yields a
                // non-null fragment here.
                return Objects.requireNonNull(fragment);
            }
            // Only positions 0 to 3 build a page; any other position leaves fragment null, and
            // requireNonNull then throws. getCount keeps the pager inside that range.
            BaseFragment fragment = null;
            if (position == 0) {
                mainDeviceFragment = MainDeviceFragment.newInstance();
                fragment = mainDeviceFragment;
            } else if (position == 1) {
                mainWarmFragment = MainWarmFragment.newInstance();
                fragment = mainWarmFragment;
            } else if (position == 2) {
                mainOrderFragment = MainOrderFragment.newInstance();
                fragment = mainOrderFragment;
            } else if (position == 3) {
                mainDataFragment = MainDataFragment.newInstance();
                fragment = mainDataFragment;
            }
            if (fragment != null) {
                fragments.put(position, fragment);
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
            // super.instantiateItem returns the fragment the manager already holds, or calls
            // getItem to make one. Caching its result first means the getItem call after it takes
            // the cached path and returns that same instance while updating the typed field.
            fragments.put(position, (Fragment) super.instantiateItem(container, position));
            return getItem(position);
        }

        @Override
        public int getCount() {
            // Must match the four positions that getItem can build.
            return 4;
        }
    }

    private void loadConfig() {
        NetUtil.getInstance().createService(ApiService.class).config()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase<ConfigBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase<ConfigBean> base) {
                        // Only a successful reply with data saves the role id. Failures and errors
                        // are dropped silently, and nothing retries.
                        if (base.isOk()) {
                            ConfigBean bean = base.getData();
                            if (bean != null) {
                                SaveUtil.saveOmRoleId(bean.getRoleId());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoticeInfoEvent event) {
        // Other notice names are ignored. The order page refreshes only if it has already been
        // created.
        if (NoticeName.orderInfoChanged.equals(event.getNoticeName())) {
            if (mainOrderFragment != null) {
                mainOrderFragment.refreshData();
            }
        }
    }

    private void registerEventBus() {
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus() {
        // Guarded so a destroy without a prior registration does not call unregister on an unknown
        // subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
