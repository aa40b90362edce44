/*
 * Lists WarmBean alerts in a RecyclerView, one item_warm_view row per entry, showing the device
 * id, alert time and alert reason. RecyclerView creates holders through onCreateViewHolder and
 * binds them through onBindViewHolder, which passes the position to the holder's setData. The
 * holder is non-static and reads the adapter's list and listener directly. Taps on a row go to the
 * optional listener with that row's bean and position.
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
import com.fennorex.app.bean.WarmBean;

import java.util.List;

public class WarmAdapter extends RecyclerView.Adapter<WarmAdapter.MyViewHolder> {
    private List<WarmBean> list;
    private Context context;

    public WarmAdapter(Context context) {
        this.context = context;
    }

    public List<WarmBean> getList() {
        return list;
    }

    public void setList(List<WarmBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warm_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter can be attached before setList is
        // called.
        return list == null ? 0 : list.size();
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(WarmBean dataBean, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView imeiTextView;
        TextView timeTextView;
        TextView msgTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imeiTextView = itemView.findViewById(R.id.imeiTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            msgTextView = itemView.findViewById(R.id.msgTextView);
        }

        public void setData(int position) {
            WarmBean warmBean = list.get(position);
            // The lambda captures this bind's bean and position but looks up the listener only
            // when tapped; with no listener the click is ignored.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(warmBean, position);
                }
            });
            // The prefix uses a full-width colon. The device id is concatenated as is, so a null
            // id shows as the text "null".
            imeiTextView.setText("IMEI：" + warmBean.getDeviceId());
            timeTextView.setText(warmBean.getAlertTime());
            msgTextView.setText(warmBean.getAlertReason());
        }
    }

}
