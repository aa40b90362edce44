/*
 * Shows a list of OrderBean rows in a RecyclerView, one item_order_view layout per order. The
 * adapter holds the order list, a Context used for string and color resources, and an optional
 * click listener. The view holder is a non-static inner class, so it reads all three straight from
 * the adapter each time it is bound. RecyclerView calls onCreateViewHolder to inflate a row, then
 * onBindViewHolder, which passes the position to setData to fill the title, pick a status label
 * and color, and wire the row click.
 */
package com.fennorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.R;
import com.fennorex.app.bean.OrderBean;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {
    private List<OrderBean> list;
    private Context context;

    public OrderAdapter(Context context) {
        this.context = context;
    }

    public List<OrderBean> getList() {
        return list;
    }

    /**
     * Only swaps the reference, so rows already on screen change only after the caller notifies
     * the adapter.
     */
    public void setList(List<OrderBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView can lay out before setList is first called.
        return list == null ? 0 : list.size();
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(OrderBean orderBean, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View lineView;
        TextView imeiTextView;
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            lineView = itemView.findViewById(R.id.lineView);
            imeiTextView = itemView.findViewById(R.id.imeiTextView);
            textView = itemView.findViewById(R.id.textView);
        }

        /**
         * Runs on every bind, so each branch sets visibility, text and color explicitly; otherwise
         * a recycled row would keep values from the order it showed before.
         */
        public void setData(int position) {
            OrderBean bean = list.get(position);
            // The divider line shows above the first row only and is GONE on every other row.
            if (position == 0) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
            imeiTextView.setText(context.getResources().getString(R.string.name_msg_62) + "：" + bean.getTitle());
            // Status is compared as a string with the literal first, so a null status falls
            // through instead of throwing. "1" and "2" get different labels but share
            // color_FF9900, "7" uses color_0AC482, and any other value gets name_msg_121 with
            // color_0DABDE.
            if ("1".equals(bean.getStatus())) {
                textView.setText(context.getResources().getString(R.string.name_msg_54));
                textView.setTextColor(context.getResources().getColor(R.color.color_FF9900));
            } else if ("2".equals(bean.getStatus())) {
                textView.setText(context.getResources().getString(R.string.name_msg_55));
                textView.setTextColor(context.getResources().getColor(R.color.color_FF9900));
            } else if ("7".equals(bean.getStatus())) {
                textView.setText(context.getResources().getString(R.string.name_msg_56));
                textView.setTextColor(context.getResources().getColor(R.color.color_0AC482));
            } else {
                textView.setText(context.getResources().getString(R.string.name_msg_121));
                textView.setTextColor(context.getResources().getColor(R.color.color_0DABDE));
            }
            // The lambda keeps this bind's bean and position but reads the listener field only
            // when tapped, so a listener set after binding still gets clicks.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(bean, position);
                }
            });
        }
    }
}
