/*
 * Builds the app's modal dialogs with the DialogX CustomDialog: a spinning loading overlay, a
 * two-column grid of strings, a wheel picker, a two-button prompt, an image viewer and a privacy
 * prompt with two tappable links. Each show method binds its views in an onBind callback. It then
 * chains setFullScreen(true), setCancelable(false) and a mask colour onto the dialog that
 * CustomDialog.show returns. Because none of the dialogs can be cancelled, each one closes only
 * through dismiss calls wired to its own buttons, or, for the loading view, through the handle the
 * caller keeps. Button choices reach callers through the two listener interfaces at the end of the
 * class.
 */
package com.fennorex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dc.spannablehelper.ChangeItem;
import com.dc.spannablehelper.SpannableHelper;
import com.fennorex.app.BaseActivity;
import com.fennorex.app.R;
import com.fennorex.app.activity.WebActivity;
import com.fennorex.app.adapter.CarNumberAdapter;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.github.gzuliyujiang.wheelview.widget.WheelView;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

import java.io.File;
import java.util.List;

public class DialogUtil {
    /**
     * Returns the shown dialog, or null when activity is null, in which case nothing is shown. The
     * dialog is not cancelable and has no button, so the caller must keep this handle and dismiss
     * it.
     */
    public static CustomDialog showLoadingView(final BaseActivity activity, final String tip) {
        if (activity != null) {
            return CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_loading_view) {
                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    View bgView = v.findViewById(R.id.bgView);
                    ImageView loadImageView = v.findViewById(R.id.loadImageView);
                    // The empty listener makes the background view clickable, so taps on it are
                    // absorbed and do nothing, as the dialog cannot be cancelled; every dialog
                    // below repeats this for the same reason.
                    bgView.setOnClickListener(view -> {
                    });
                    TextView tipTextView = v.findViewById(R.id.tipTextView);
                    tipTextView.setText(tip);
                    // One full turn from 0 to 360 degrees about the image's centre, since both
                    // pivots are 0.5 of the view's own size. With the linear interpolator and a
                    // 1200 ms duration the spin stays at a constant 300 degrees per second.
                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                            0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotate.setInterpolator(lin);
                    rotate.setDuration(1200);
                    /**
                     * 循环设置
                     */
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotate.setFillAfter(true);
                    /**
                     * 执行动画
                     */
                    loadImageView.setAnimation(rotate);
                }
            }).setFullScreen(true)
                    .setCancelable(false)
                    .setMaskColor(activity.getResources().getColor(R.color.transparent));
        }
        return null;
    }

    /**
     * Shows list in a two-column grid whose OK button only dismisses; nothing is reported back,
     * and a null activity shows nothing.
     */
    public static void showCarNumberView(final BaseActivity activity, final List<String> list) {
        if (activity != null) {
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_car_number_view) {
                @Override
                public void onBind(CustomDialog dialog, View v) {
                    View bgView = v.findViewById(R.id.bgView);
                    bgView.setOnClickListener(view -> {
                    });
                    RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
                    // More than 16 entries (over 8 rows of 2) caps the grid at 8 rows of 40 dp so
                    // the rest scrolls: for example, 20 entries make 10 rows but only 320 dp show.
                    // Two or fewer entries get a fixed 60 dp, and 3 to 16 keep the layout's own
                    // height. Both casts require the RecyclerView's parent to be a LinearLayout.
                    if (list != null && list.size() > 16) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        linearLayoutParams.height = DeviceUtils.dp2px(activity, 40) * 8;
                        recyclerView.requestLayout();
                    } else if (list != null && list.size() <= 2) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        linearLayoutParams.height = DeviceUtils.dp2px(activity, 60);
                        recyclerView.requestLayout();
                    }
                    // The list goes to the adapter after the adapter and layout manager are
                    // attached, and notifyDataSetChanged makes the grid redraw with it.
                    CarNumberAdapter adapter = new CarNumberAdapter(activity);
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();

                    TextView okTextView = v.findViewById(R.id.okTextView);
                    okTextView.setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                }
            }).setFullScreen(true)
                    .setCancelable(false)
                    .setMaskColor(activity.getResources().getColor(R.color.black30));
        }
    }

    /**
     * Shows a wheel picker over list under a title, entering and leaving from the bottom. Confirm
     * reports the selected position and then dismisses, while cancel dismisses without any
     * callback.
     */
    public static void showSelectView(final BaseActivity activity, final String title, final List<String> list, final OnClickListener listener) {
        if (activity != null) {
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_select_view) {
                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    View bgView = v.findViewById(R.id.bgView);
                    TextView titleTextView = v.findViewById(R.id.titleTextView);
                    TextView cancelTextView = v.findViewById(R.id.cancelTextView);
                    TextView confirmTextView = v.findViewById(R.id.confirmTextView);
                    bgView.setOnClickListener(view -> {
                    });
                    titleTextView.setText(title);

                    // The wheel shows the entries in list order, so the position passed to the
                    // listener indexes this same list.
                    OptionWheelLayout mOptionWheel = v.findViewById(R.id.optionWheel);
                    mOptionWheel.setData(list);
                    // The WheelView is captured once here; the confirm handler reads its position
                    // at tap time, so it gets whatever the user last scrolled to.
                    WheelView wheelView = mOptionWheel.getWheelView();
                    cancelTextView.setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                    confirmTextView.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onClick(wheelView.getCurrentPosition());
                        }
                        dialog.dismiss();
                    });
                }
            }).setFullScreen(true)
                    .setCancelable(false)
                    .setEnterAnimResId(R.anim.anim_dialogx_bottom_enter)
                    .setExitAnimResId(R.anim.anim_dialogx_bottom_exit)
                    .setMaskColor(activity.getResources().getColor(R.color.black30));
        }
    }

    /**
     * Two-button prompt. Each button calls its listener method and then dismisses; with a null
     * listener the buttons only dismiss.
     */
    public static void showTipDialog(final BaseActivity activity, final String title, final String msg,
                                     final String left, final String right, final OnDialogClickListener listener) {
        if (activity != null) {
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_tip_view) {
                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    View bgView = v.findViewById(R.id.bgView);
                    TextView titleTextView = v.findViewById(R.id.titleTextView);
                    TextView tipTextView = v.findViewById(R.id.tipTextView);
                    TextView leftTextView = v.findViewById(R.id.leftTextView);
                    TextView rightTextView = v.findViewById(R.id.rightTextView);
                    bgView.setOnClickListener(view -> {
                    });
                    titleTextView.setText(title);
                    tipTextView.setText(msg);
                    leftTextView.setText(left);
                    rightTextView.setText(right);
                    leftTextView.setOnClickListener(view -> {
                        if (listener != null) {
                            // The callback runs before dismiss, so any work it starts happens
                            // while this dialog is still showing.
                            listener.onLeft();
                        }
                        dialog.dismiss();
                    });
                    rightTextView.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onRight();
                        }
                        dialog.dismiss();
                    });
                }
            }).setFullScreen(true)
                    .setCancelable(false)
                    .setMaskColor(activity.getResources().getColor(R.color.black30));
        }
    }

    /**
     * Shows one image over a transparent mask, with a close button as the only way out.
     */
    public static void showImageView(final BaseActivity activity, final String url) {
        if (activity != null) {
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_img_view) {
                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    View bgView = v.findViewById(R.id.bgView);
                    ImageView closeImageView = v.findViewById(R.id.closeImageView);
                    bgView.setOnClickListener(view -> {
                    });
                    closeImageView.setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                    ImageView imageView = v.findViewById(R.id.imageView);
                    // The close listener is wired before this early return, so an empty or null
                    // url still leaves a blank dialog that can be closed.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    // Any url beginning with "http", including https, is loaded by Glide as a URL
                    // string. Every other value is loaded as a local File path.
                    if (url.startsWith("http")) {
                        Glide.with(activity).load(url).into(imageView);
                    } else {
                        Glide.with(activity).load(new File(url)).into(imageView);
                    }
                }
            }).setFullScreen(true)
                    .setCancelable(false)
                    .setMaskColor(activity.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Takes a plain Activity rather than BaseActivity, because it needs only resources and
     * startActivity. The buttons behave as in showTipDialog.
     */
    public static void showPrivacyView(final Activity activity, final OnDialogClickListener listener) {
        if (activity != null) {
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_show_privacy_view) {
                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    View bgView = v.findViewById(R.id.bgView);
                    bgView.setOnClickListener(view -> {
                    });
                    TextView leftTextView = v.findViewById(R.id.leftTextView);
                    TextView rightTextView = v.findViewById(R.id.rightTextView);
                    leftTextView.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onLeft();
                        }
                        dialog.dismiss();
                    });
                    rightTextView.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onRight();
                        }
                        dialog.dismiss();
                    });
                    TextView msgTextView = v.findViewById(R.id.msgTextView);
                    // The message comes from the layout's own text. The two resource strings below
                    // are the phrases looked up inside it for colouring and tapping.
                    String msgText = msgTextView.getText().toString();
                    int colorA = activity.getResources().getColor(R.color.color_0DABDE);
                    String leftText = activity.getResources().getString(R.string.toast_msg_32);
                    String rightText = activity.getResources().getString(R.string.toast_msg_33);

                    // Colours both phrases and makes them tappable. The handler gets the tapped
                    // phrase and opens WebActivity with extra "type" 1 for the first phrase and 2
                    // for the second. Matching uses equals in this order, so if both strings were
                    // identical, every tap would take the type 1 branch.
                    SpannableHelper.INSTANCE
                            .with(msgTextView, msgText)
                            .addChangeItem(new ChangeItem(leftText, ChangeItem.Type.COLOR, colorA, true, false))
                            .addChangeItem(new ChangeItem(rightText, ChangeItem.Type.COLOR, colorA, true, false))
                            .setTextClickListener((content) -> {
                                if (content.equals(leftText)) {
                                    activity.startActivity(new Intent(activity, WebActivity.class)
                                            .putExtra("type", 1));
                                } else if (content.equals(rightText)) {
                                    activity.startActivity(new Intent(activity, WebActivity.class)
                                            .putExtra("type", 2));
                                }
                            })
                            .build();
                }
            }).setFullScreen(true)
                    .setCancelable(false)
                    .setMaskColor(activity.getResources().getColor(R.color.black30));
        }
    }

    /**
     * Shared by showTipDialog and showPrivacyView: onLeft answers the left button and onRight the
     * right one, each called before the dialog is dismissed.
     */
    public interface OnDialogClickListener {
        void onLeft();

        void onRight();
    }

    /**
     * Receives the wheel position chosen in showSelectView.
     */
    public interface OnClickListener {
        void onClick(int position);
    }

}
