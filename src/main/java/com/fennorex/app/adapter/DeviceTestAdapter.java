/*
 * Shows one row per DeviceBean with its IMEI and eight test slots, each slot made of a test label,
 * a retest label and a result image. The caller hands in the list through setList and a listener
 * through setListener. onBindViewHolder then has MyViewHolder.setData read the bean at that
 * position, pick each slot's widgets from its status via showUi, and attach click handlers via
 * setTestListeners. Taps go out through OnItemClickListener with the bean, the row position and
 * the slot index 0 to 7, so the caller decides what a test or retest does and rebinds to show new
 * statuses.
 */
package com.fennorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.R;
import com.fennorex.app.bean.DeviceBean;
import com.fennorex.app.bean.TestStatusBean;

import java.util.List;

public class DeviceTestAdapter extends RecyclerView.Adapter<DeviceTestAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied: setList and getList share the caller's list, and nothing in
     * this class notifies RecyclerView, so the caller must do so after replacing or changing it. A
     * null list counts as zero rows.
     */
    private List<DeviceBean> list;
    /**
     * May be null; every click handler checks it at tap time, so a listener set after binding
     * still receives later taps.
     */
    private OnItemClickListener listener;

    public DeviceTestAdapter(Context context) {
        this.context = context;
    }

    public List<DeviceBean> getList() {
        return list;
    }

    public void setList(List<DeviceBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against parent without attaching it, so the parent's layout params
        // apply and RecyclerView does the attaching itself.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_test_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Slot widgets come in triples numbered 1 to 7 and 9; there is no 8, and the triple
         * numbered 9 serves status index 7.
         */
        TextView imeiTextView;
        TextView testTextView1;
        TextView reTestTextView1;
        ImageView resultImageView1;
        TextView testTextView2;
        TextView reTestTextView2;
        ImageView resultImageView2;
        TextView testTextView3;
        TextView reTestTextView3;
        ImageView resultImageView3;
        TextView testTextView4;
        TextView reTestTextView4;
        ImageView resultImageView4;
        TextView testTextView5;
        TextView reTestTextView5;
        ImageView resultImageView5;
        TextView testTextView6;
        TextView reTestTextView6;
        ImageView resultImageView6;
        TextView testTextView7;
        TextView reTestTextView7;
        ImageView resultImageView7;
        TextView testTextView9;
        TextView reTestTextView9;
        ImageView resultImageView9;
        View lineView;

        public MyViewHolder(View view) {
            super(view);
            imeiTextView = view.findViewById(R.id.imeiTextView);
            testTextView1 = view.findViewById(R.id.testTextView1);
            reTestTextView1 = view.findViewById(R.id.reTestTextView1);
            resultImageView1 = view.findViewById(R.id.resultImageView1);
            testTextView2 = view.findViewById(R.id.testTextView2);
            reTestTextView2 = view.findViewById(R.id.reTestTextView2);
            resultImageView2 = view.findViewById(R.id.resultImageView2);
            testTextView3 = view.findViewById(R.id.testTextView3);
            reTestTextView3 = view.findViewById(R.id.reTestTextView3);
            resultImageView3 = view.findViewById(R.id.resultImageView3);
            testTextView4 = view.findViewById(R.id.testTextView4);
            reTestTextView4 = view.findViewById(R.id.reTestTextView4);
            resultImageView4 = view.findViewById(R.id.resultImageView4);
            testTextView5 = view.findViewById(R.id.testTextView5);
            reTestTextView5 = view.findViewById(R.id.reTestTextView5);
            resultImageView5 = view.findViewById(R.id.resultImageView5);
            testTextView6 = view.findViewById(R.id.testTextView6);
            reTestTextView6 = view.findViewById(R.id.reTestTextView6);
            resultImageView6 = view.findViewById(R.id.resultImageView6);
            testTextView7 = view.findViewById(R.id.testTextView7);
            reTestTextView7 = view.findViewById(R.id.reTestTextView7);
            resultImageView7 = view.findViewById(R.id.resultImageView7);
            testTextView9 = view.findViewById(R.id.testTextView9);
            reTestTextView9 = view.findViewById(R.id.reTestTextView9);
            resultImageView9 = view.findViewById(R.id.resultImageView9);
            lineView = view.findViewById(R.id.lineView);
        }

        public void setData(int position) {
            DeviceBean bean = list.get(position);
            // getItemCount here is the adapter's, so with 5 rows only position 4 shows lineView;
            // both branches are needed because holders are recycled and keep their last
            // visibility.
            if(position == getItemCount() - 1){
                lineView.setVisibility(View.VISIBLE);
            }else{
                lineView.setVisibility(View.GONE);
            }
            imeiTextView.setText("IMEI：" + bean.getImei());

            // testStatus must hold at least eight entries, or get(7) throws; entry i drives slot
            // i+1 for i from 0 to 6, and entry 7 drives the widgets numbered 9.
            List<TestStatusBean> testStatus = bean.getTestStatus();
            showUi(testStatus.get(0).getStatus(), testTextView1, reTestTextView1, resultImageView1);
            showUi(testStatus.get(1).getStatus(), testTextView2, reTestTextView2, resultImageView2);
            showUi(testStatus.get(2).getStatus(), testTextView3, reTestTextView3, resultImageView3);
            showUi(testStatus.get(3).getStatus(), testTextView4, reTestTextView4, resultImageView4);
            showUi(testStatus.get(4).getStatus(), testTextView5, reTestTextView5, resultImageView5);
            showUi(testStatus.get(5).getStatus(), testTextView6, reTestTextView6, resultImageView6);
            showUi(testStatus.get(6).getStatus(), testTextView7, reTestTextView7, resultImageView7);
            showUi(testStatus.get(7).getStatus(), testTextView9, reTestTextView9, resultImageView9);

            // The index passed is the testStatus index, not the widget number: tapping
            // reTestTextView9 calls onReTestClick(bean, position, 7). The bean and position are
            // captured at bind time, so a tap reports the row as it was when last bound.
            setTestListeners(testTextView1, reTestTextView1, bean, position, 0);
            setTestListeners(testTextView2, reTestTextView2, bean, position, 1);
            setTestListeners(testTextView3, reTestTextView3, bean, position, 2);
            setTestListeners(testTextView4, reTestTextView4, bean, position, 3);
            setTestListeners(testTextView5, reTestTextView5, bean, position, 4);
            setTestListeners(testTextView6, reTestTextView6, bean, position, 5);
            setTestListeners(testTextView7, reTestTextView7, bean, position, 6);
            setTestListeners(testTextView9, reTestTextView9, bean, position, 7);
        }

        /**
         * Status 0 shows only the test label; 1 shows the retest label with test_img_1; any other
         * value, including negatives, shows the retest label with test_img_2. Every branch sets
         * all three views, so a recycled holder carries no state from a previous row.
         */
        private void showUi(int status, TextView testView, TextView reTestView, ImageView resultView) {
            switch (status) {
                case 0:
                    testView.setVisibility(View.VISIBLE);
                    reTestView.setVisibility(View.GONE);
                    resultView.setVisibility(View.GONE);
                    break;
                case 1:
                    testView.setVisibility(View.GONE);
                    reTestView.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.VISIBLE);
                    resultView.setImageResource(R.mipmap.test_img_1);
                    break;
                default:
                    testView.setVisibility(View.GONE);
                    reTestView.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.VISIBLE);
                    resultView.setImageResource(R.mipmap.test_img_2);
                    break;
            }
        }

        /**
         * Handlers are replaced on every bind, so a recycled holder never reports the bean it
         * showed before.
         */
        private void setTestListeners(TextView testView, TextView reTestView, DeviceBean bean, int position, int index) {
            testView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onTestClick(bean, position, index);
                }
            });
            reTestView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onReTestClick(bean, position, index);
                }
            });
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods receive the same bean, row position and slot index, and differ only in which
     * label was tapped.
     */
    public interface OnItemClickListener {
        void onTestClick(DeviceBean bean, int position, int index);
        void onReTestClick(DeviceBean bean, int position, int index);
    }
}
