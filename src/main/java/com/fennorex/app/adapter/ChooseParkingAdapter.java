/*
 * Single-choice RecyclerView list of parking lots that shows each lot's name and is built the same
 * way as the merchant chooser. A row is marked by comparing its position with index: cp_img_1 for
 * the match and cp_img_2 for the others. Clicks are only forwarded to the listener, and the
 * adapter never moves the mark itself, so the caller calls setIndex and notifies the adapter.
 */
package com.fennorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.R;
import com.fennorex.app.bean.ParkingBean;

import java.util.List;

/**
 * 选择停车场
 */
public class ChooseParkingAdapter extends RecyclerView.Adapter<ChooseParkingAdapter.MyViewHolder> {
    private List<ParkingBean> list;
    private OnItemClickListener listener;
    /**
     * Starts at -1, which matches no position, so no row is marked until setIndex is called.
     */
    private int index = -1;

    private Context context;

    public ChooseParkingAdapter(Context context) {
        this.context = context;
    }

    public List<ParkingBean> getList() {
        return list;
    }

    /**
     * Keeps the given reference without copying it or notifying the adapter; getList returns that
     * same reference.
     */
    public void setList(List<ParkingBean> list) {
        this.list = list;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_view, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
        }

        public void setData(int position) {
            final ParkingBean bean = list.get(position);
            if (position == index) {
                imageView.setImageResource(R.mipmap.cp_img_1);
            } else {
                imageView.setImageResource(R.mipmap.cp_img_2);
            }
            textView.setText(bean.getName());
            // Each bind replaces the row's click listener, so the bean and position reported
            // always match the current binding.
            itemView.setOnClickListener(v -> {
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
        void onItemClick(ParkingBean t, int pos);
    }
}
