/*
 * Shows one selectable row per DeviceBean with its IMEI, its lock status description and a choose
 * icon drawn from isChoose. Tapping the icon only reports the bean and position through
 * OnItemClickListener; the caller must flip the bean's choice and notify the adapter for the icon
 * to change.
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

import java.util.List;

public class DeviceTestMoreAdapter extends RecyclerView.Adapter<DeviceTestMoreAdapter.MyViewHolder> {

    private Context context;
    /**
     * Shared by reference with the caller through setList and getList; a null list yields zero
     * rows.
     */
    private List<DeviceBean> list;
    private OnItemClickListener listener;

    public DeviceTestMoreAdapter(Context context) {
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
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_test_more_view, parent, false);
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

        ImageView imageView;
        TextView imeiTextView;
        TextView tipTextView;
        View lineView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            imeiTextView = view.findViewById(R.id.imeiTextView);
            tipTextView = view.findViewById(R.id.tipTextView);
            lineView = view.findViewById(R.id.lineView);
        }

        public void setData(int position) {
            DeviceBean bean = list.get(position);
            // Only the last row shows lineView; both branches are needed because recycled holders
            // keep their last visibility.
            if(position == getItemCount() - 1){
                lineView.setVisibility(View.VISIBLE);
            }else{
                lineView.setVisibility(View.GONE);
            }
            imeiTextView.setText("IMEI：" + bean.getImei());
            // A missing lock status falls back to the string resource name_msg_119 rather than
            // leaving stale text from a recycled row.
            if (bean.getLockStatus() != null) {
                tipTextView.setText(bean.getLockStatus().getDesc());
            } else {
                tipTextView.setText(context.getResources().getString(R.string.name_msg_119));
            }

            // The icon reflects the bean's flag at bind time only; it changes after the listener
            // updates isChoose and the item is rebound.
            if (bean.isChoose()) {
                imageView.setImageResource(R.mipmap.select_img_p2);
            } else {
                imageView.setImageResource(R.mipmap.select_img_p1);
            }

            // Only the icon is clickable, not the whole row; the handler reads listener at tap
            // time and skips the call when it is null.
            imageView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(bean, position);
                }
            });
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(DeviceBean bean, int position);
    }
}
