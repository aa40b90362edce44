/*
 * Multi-select list of plate numbers for choosing vehicles to delete. Each CarNumberBean carries
 * its own flag; tapping a row's icon flips that flag on the bean and redraws the list, so the
 * caller finds the selection by reading the flags from getList.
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
import com.fennorex.app.bean.CarNumberBean;

import java.util.List;

/**
 * 删除车辆时，选择车牌号
 */
public class DeleteCarNumberAdapter extends RecyclerView.Adapter<DeleteCarNumberAdapter.MyViewHolder> {

    private List<CarNumberBean> list;

    private Context context;

    public DeleteCarNumberAdapter(Context context) {
        this.context = context;
    }

    public List<CarNumberBean> getList() {
        return list;
    }

    /**
     * The adapter keeps the caller's list, so flags changed here can also be seen through the
     * caller's own reference.
     */
    public void setList(List<CarNumberBean> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delete_car_number_view, parent, false));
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
        ImageView tipImageView;
        TextView nameTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tipImageView = itemView.findViewById(R.id.tipImageView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
        }

        public void setData(int position) {
            final CarNumberBean bean = list.get(position);
            // A true flag shows delete_img_wp1 and a false flag shows delete_img_wp2.
            if (bean.isFlag()) {
                tipImageView.setImageResource(R.mipmap.delete_img_wp1);
            } else {
                tipImageView.setImageResource(R.mipmap.delete_img_wp2);
            }
            nameTextView.setText(bean.getNumber());

            // Only the icon takes clicks, not the whole row. notifyDataSetChanged rebinds every
            // row, which redraws the flipped icon.
            tipImageView.setOnClickListener(v -> {
                bean.setFlag(!bean.isFlag());
                DeleteCarNumberAdapter.this.notifyDataSetChanged();
            });
        }
    }
}
