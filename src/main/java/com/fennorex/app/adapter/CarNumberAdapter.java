/*
 * Feeds a RecyclerView one text cell per plate string. setList swaps in the caller's list by
 * reference, getItemCount reports its size, and each holder reads its string by position when it
 * binds.
 */
package com.fennorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.R;

import java.util.List;

/**
 * 读取到的车牌号，每格一个
 */
public class CarNumberAdapter extends RecyclerView.Adapter<CarNumberAdapter.MyViewHolder> {

    /**
     * Null until setList is called, and then getItemCount reports zero rows, so no holder ever
     * reads it.
     */
    private List<String> list;

    private Context context;

    public CarNumberAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify; the caller refreshes after replacing the list.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_number, parent, false));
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
        TextView nameTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
        }

        public void setData(int position) {
            // The text comes straight from the shared list at bind time, so the list must still
            // hold this position when the row binds.
            nameTextView.setText(list.get(position));
        }
    }
}
