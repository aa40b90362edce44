/*
 * Lists devices; each item shows an online or offline icon and a short label. The label's text
 * view is made square, with a side length computed once in the constructor from the screen width.
 * setData picks the icon from the status value and the label from the parking place number or the
 * end of the IMEI, hides rows that have no IMEI, and forwards clicks to the listener.
 */
package com.fennorex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.R;
import com.fennorex.app.bean.DeviceBean;
import com.fennorex.app.util.DeviceUtils;

import java.util.List;

/**
 * 设备
 */
public class DeviceOneAdapter extends RecyclerView.Adapter<DeviceOneAdapter.MyViewHolder> {
    private List<DeviceBean> list;
    private OnItemClickListener listener;
    /**
     * Side length in pixels of each square label, fixed when the adapter is created.
     */
    private int size = 0;

    private Context context;

    public DeviceOneAdapter(Context context) {
        this.context = context;
        // A quarter of the screen width after taking off 80 dp, using integer division. Example:
        // if deviceWidth gives 1080 and dp2px gives 240, size is (1080 - 240) / 4 = 210.
        size = (DeviceUtils.deviceWidth(context) - DeviceUtils.dp2px(context, 80f)) / 4;
    }

    public List<DeviceBean> getList() {
        return list;
    }

    public void setList(List<DeviceBean> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_one_view, parent, false));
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
        TextView textView;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
            // The cast requires the text view's parent in item_device_one_view to be a
            // RelativeLayout. Width and height both get size, which makes the label square.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            params.width = size;
            params.height = size;
            textView.requestLayout();
        }

        public void setData(int position) {
            final DeviceBean bean = list.get(position);
            if (bean.getStatus() != null) {
                // A status value of 2 shows the online icon; any other value, or a null status,
                // shows the offline icon.
                if (bean.getStatus().getValue() == 2) {
                    imageView.setImageResource(R.mipmap.online_img);
                } else {
                    imageView.setImageResource(R.mipmap.offline_img);
                }
            } else {
                imageView.setImageResource(R.mipmap.offline_img);
            }
            if (!TextUtils.isEmpty(bean.getImei())) {
                itemView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bean.getParkingPlaceNumber())) {
                    textView.setText(bean.getParkingPlaceNumber());
                } else {
                    // Falls back to the last four IMEI characters, so "860123456789" shows "6789";
                    // an IMEI of four characters or fewer is shown whole.
                    String imei = bean.getImei();
                    if (imei.length() > 4) {
                        textView.setText(imei.substring(imei.length() - 4));
                    } else {
                        textView.setText(imei);
                    }
                }
            } else {
                // A row without an IMEI is hidden but still counts in getItemCount and keeps its
                // position.
                itemView.setVisibility(View.GONE);
            }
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
        void onItemClick(DeviceBean t, int pos);
    }
}
