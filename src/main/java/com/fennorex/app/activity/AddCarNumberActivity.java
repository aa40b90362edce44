/*
 * Screen where the user builds a licence plate one character at a time in eight TextView slots,
 * using an on-screen keyboard shown as rows in a RecyclerView inside llView. index holds the slot
 * the next key press fills. Key presses come through the InputAdapter listener, and taps on the
 * slots open the keyboard. The commit button joins the slot texts and posts them with deviceId
 * through ApiService.lockWriteLicencePlate. A loading dialog stays open until the request succeeds
 * or fails.
 */
package com.fennorex.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.adapter.InputAdapter;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;
import com.fennorex.app.util.DialogUtil;
import com.fennorex.app.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialogx.dialogs.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;

public class AddCarNumberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same object as this, set in initView. isActivityOk and the network callbacks rely on it.
     */
    private AddCarNumberActivity activity;
    private ImageView backImageView;
    private TextView commitTextView;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView7;
    private TextView textView8;
    private View llView;
    private TextView wcTextView;
    private RecyclerView recyclerView;
    /**
     * Zero-based number of the next empty slot: 0 means textView1 is next and 7 means textView8.
     * The delete path and the key path move it down and up.
     */
    private int index = 0;
    private InputAdapter adapter;
    /**
     * Loading dialog opened by writeCarNumber and dismissed by both network callbacks.
     */
    private CustomDialog customDialog;
    /**
     * Read from the "deviceId" intent extra. It is null when the extra is absent.
     */
    private String deviceId;


    @Override
    protected void initView() {
        activity = this;

        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        backImageView = findViewById(R.id.backImageView);
        commitTextView = findViewById(R.id.commitTextView);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        textView6 = findViewById(R.id.textView6);
        textView7 = findViewById(R.id.textView7);
        textView8 = findViewById(R.id.textView8);
        llView = findViewById(R.id.llView);
        wcTextView = findViewById(R.id.wcTextView);
        recyclerView = findViewById(R.id.recyclerView);

        // The adapter has no rows yet, so the keyboard stays empty until inputData is first called
        // from a slot tap.
        adapter = new InputAdapter(activity);
        initData();
    }

    private void initData() {
        deviceId = getIntent().getStringExtra("deviceId");

        backImageView.setOnClickListener(this);
        commitTextView.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        textView5.setOnClickListener(this);
        textView6.setOnClickListener(this);
        textView7.setOnClickListener(this);
        textView8.setOnClickListener(this);
        wcTextView.setOnClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // An empty string from the adapter means delete; any other string is a typed character.
        adapter.setListener(str -> {
            if (TextUtils.isEmpty(str)) {//删除操作
                // The last slot is checked here first, because deleteLocalFun only looks at slots
                // 7 down to 1. Clearing it sets index back to 7 so the next key refills it.
                if (!TextUtils.isEmpty(textView8.getText().toString().trim())) {
                    textView8.setText("");
                    index = 7;
                } else {
                    deleteLocalFun();
                }
            } else {//加入数据
                // Filling the first slot switches the keyboard from region characters to digits
                // and letters for the rest of the plate.
                if (index == 0) {
                    index = 1;
                    inputData(2);
                    textView1.setText(str);
                } else if (index == 1) {
                    index = 2;
                    textView2.setText(str);
                } else if (index == 2) {
                    index = 3;
                    textView3.setText(str);
                } else if (index == 3) {
                    index = 4;
                    textView4.setText(str);
                } else if (index == 4) {
                    index = 5;
                    textView5.setText(str);
                } else if (index == 5) {
                    index = 6;
                    textView6.setText(str);
                } else if (index == 6) {
                    index = 7;
                    textView7.setText(str);
                } else if (index == 7) {
                    // index stays at 7 here, so further key presses overwrite textView8 instead of
                    // moving past the eighth slot.
                    textView8.setText(str);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_car_number;
    }

    @Override
    public void onClick(View v) {
        int view_id = v.getId();

        if (view_id == R.id.backImageView) {
            if (null != activity) {
                activity.finish();
            }

        } else if (view_id == R.id.commitTextView) {
            writeCarNumber();

        } else if (view_id == R.id.textView1) {
            // A slot tap only opens the keyboard when that slot is the next one to fill, so taps
            // on earlier or later slots do nothing. For example, with index 3 only textView4
            // responds.
            if (index == 0) {
                // The first slot gets the region-character keyboard (1); every other slot gets
                // digits and letters (2).
                inputData(1);

            }
        } else if (view_id == R.id.textView2) {
            if (index == 1) {
                inputData(2);
                llView.setVisibility(View.VISIBLE);
            }
        } else if (view_id == R.id.textView3) {
            if (index == 2) {
                inputData(2);
                llView.setVisibility(View.VISIBLE);
            }
        } else if (view_id == R.id.textView4) {
            if (index == 3) {
                inputData(2);
                llView.setVisibility(View.VISIBLE);
            }
        } else if (view_id == R.id.textView5) {
            if (index == 4) {
                inputData(2);
                llView.setVisibility(View.VISIBLE);
            }
        } else if (view_id == R.id.textView6) {
            if (index == 5) {
                inputData(2);
                llView.setVisibility(View.VISIBLE);
            }
        } else if (view_id == R.id.textView7) {
            if (index == 6) {
                inputData(2);
                llView.setVisibility(View.VISIBLE);
            }
        } else if (view_id == R.id.textView8) {
            if (index == 7) {
                inputData(2);
                llView.setVisibility(View.VISIBLE);
            }
        } else if (view_id == R.id.wcTextView) {
            // Hides the keyboard without changing index or any slot text.
            llView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds four keyboard rows and replaces the adapter's data, making the keyboard visible. When
     * num is 1 the rows hold region characters in groups of 10, 10, 10 and 7. Any other value
     * gives a digit row of 10 and letter rows of 9, 9 and 7.
     */
    private void inputData(int num) {
        llView.setVisibility(View.VISIBLE);

        List<List<String>> list = new ArrayList<>();

        List<String> s1 = new ArrayList<>();
        List<String> s2 = new ArrayList<>();
        List<String> s3 = new ArrayList<>();
        List<String> s4 = new ArrayList<>();
        if (num == 1) {
            s1.add("京");
            s1.add("津");
            s1.add("渝");
            s1.add("沪");
            s1.add("冀");
            s1.add("晋");
            s1.add("辽");
            s1.add("吉");
            s1.add("黑");
            s1.add("苏");
            list.add(s1);
            s2.add("浙");
            s2.add("皖");
            s2.add("闽");
            s2.add("赣");
            s2.add("鲁");
            s2.add("豫");
            s2.add("鄂");
            s2.add("湘");
            s2.add("粤");
            s2.add("琼");
            list.add(s2);
            s3.add("川");
            s3.add("贵");
            s3.add("云");
            s3.add("陕");
            s3.add("甘");
            s3.add("青");
            s3.add("蒙");
            s3.add("桂");
            s3.add("宁");
            s3.add("新");
            list.add(s3);
            s4.add("藏");
            s4.add("使");
            s4.add("领");
            s4.add("警");
            s4.add("学");
            s4.add("港");
            s4.add("澳");
            list.add(s4);
        } else {
            s1.add("1");
            s1.add("2");
            s1.add("3");
            s1.add("4");
            s1.add("5");
            s1.add("6");
            s1.add("7");
            s1.add("8");
            s1.add("9");
            s1.add("0");
            list.add(s1);
            s2.add("Q");
            s2.add("W");
            s2.add("E");
            s2.add("R");
            s2.add("T");
            s2.add("Y");
            s2.add("U");
            s2.add("O");
            s2.add("P");
            list.add(s2);
            s3.add("A");
            s3.add("S");
            s3.add("D");
            s3.add("F");
            s3.add("G");
            s3.add("H");
            s3.add("J");
            s3.add("K");
            s3.add("L");
            list.add(s3);
            s4.add("Z");
            s4.add("X");
            s4.add("C");
            s4.add("V");
            s4.add("B");
            s4.add("N");
            s4.add("M");
            list.add(s4);
        }

        adapter.setList(list);
        // The whole list is swapped out, so the full data set is refreshed instead of single
        // items.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the highest filled slot from textView7 down to textView1 and sets index to that slot.
     * Example: with slots 1 to 3 filled, index is 3; a delete finds textView8 to textView4 empty,
     * clears textView3 and sets index to 2. When all slots are already empty, nothing changes.
     */
    private void deleteLocalFun() {
        if (!TextUtils.isEmpty(textView7.getText().toString().trim())) {
            textView7.setText("");
            index = 6;

        } else if (!TextUtils.isEmpty(textView6.getText().toString().trim())) {
            textView6.setText("");
            index = 5;

        } else if (!TextUtils.isEmpty(textView5.getText().toString().trim())) {
            textView5.setText("");
            index = 4;

        } else if (!TextUtils.isEmpty(textView4.getText().toString().trim())) {
            textView4.setText("");
            index = 3;

        } else if (!TextUtils.isEmpty(textView3.getText().toString().trim())) {
            textView3.setText("");
            index = 2;

        } else if (!TextUtils.isEmpty(textView2.getText().toString().trim())) {
            textView2.setText("");
            index = 1;

        } else if (!TextUtils.isEmpty(textView1.getText().toString().trim())) {
            textView1.setText("");
            index = 0;

            // Once the first slot is empty again, the keyboard goes back to region characters to
            // match what that slot takes.
            inputData(1);
        }


    }

    private void writeCarNumber() {
        String textView1String = textView1.getText().toString().trim();
        String textView2String = textView2.getText().toString().trim();
        String textView3String = textView3.getText().toString().trim();
        String textView4String = textView4.getText().toString().trim();
        String textView5String = textView5.getText().toString().trim();
        String textView6String = textView6.getText().toString().trim();
        String textView7String = textView7.getText().toString().trim();
        String textView8String = textView8.getText().toString().trim();

        // Empty slots add nothing, so a partly filled plate is sent as a shorter string. Only a
        // completely empty plate is rejected below.
        String carNumString = textView1String + textView2String
                + textView3String + textView4String
                + textView5String + textView6String
                + textView7String + textView8String;

        if (TextUtils.isEmpty(carNumString)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_18));
            return;
        }

        // Shown before the request starts. It is dismissed only in onNext or onError.
        customDialog = DialogUtil.showLoadingView(activity, activity.getResources().getString(R.string.toast_msg_14));

        sendCarNumber(carNumString);
    }

    /**
     * Passes the plate straight on.
     */
    private void sendCarNumber(String carNum) {
        realWriteNumber(carNum);
    }

    private void realWriteNumber(String carNum) {
        JSONArray jsonArray = new JSONArray();
        // The body is a JSON array with the single plate string, e.g. "A12345" is sent as
        // ["A12345"].
        jsonArray.put(carNum);
        RequestBody carNums = RequestBody.create(jsonArray.toString(), MediaType.parse("application/json"));

        NetUtil.getInstance().createService(ApiService.class).lockWriteLicencePlate(deviceId, carNums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataBase>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataBase dataBase) {
                        // On success the screen closes with a confirmation toast, but only if the
                        // activity has not been destroyed meanwhile.
                        if (dataBase.isOk()) {
                            if (isActivityOk()) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_19));
                                activity.finish();
                            }

                        } else {
                            // A failure with no server message falls back to the generic failure
                            // string; otherwise the server's message is shown.
                            if (TextUtils.isEmpty(dataBase.getMsg())) {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_20));
                                }

                            } else {
                                if (isActivityOk()) {
                                    ToastUtil.showToast(activity, dataBase.getMsg());
                                }
                            }
                        }

                        // Dismissed on every onNext, whatever the result or the activity state, so
                        // the loading dialog does not stay open.
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isActivityOk()) {
                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_msg_20));
                        }

                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private boolean isActivityOk() {
        // Makes the toasts and finish calls in the callbacks happen only while the screen still
        // exists, since a response can arrive after the user has left.
        return activity != null && !activity.isDestroyed();
    }
}
