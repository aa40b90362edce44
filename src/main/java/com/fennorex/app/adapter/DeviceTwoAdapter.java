/*
 * Lists DeviceBeans with an online or offline icon, IMEI, battery level, power, lock status and
 * lock control text. The battery level is a percentage when the voltage parses as a positive
 * integer, mapped linearly between 3300 and 4400 mV by calculateBatteryPercentage; otherwise it is
 * the raw voltage with an mV suffix. Taps on readTextView go to OnItemClickListener.onClick and
 * taps elsewhere on the row go to onItemClick, both with the bean and position captured at bind
 * time.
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

public class DeviceTwoAdapter extends RecyclerView.Adapter<DeviceTwoAdapter.MyViewHolder> {

    private Context context;
    private List<DeviceBean> list;
    private OnItemClickListener listener;

    public DeviceTwoAdapter(Context context) {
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
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_two_view, parent, false);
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

        TextView imeiTextView;
        ImageView imageView;
        TextView textView1, textView2, textView3, textView4, readTextView;

        public MyViewHolder(View view) {
            super(view);
            imeiTextView = view.findViewById(R.id.imeiTextView);
            imageView = view.findViewById(R.id.imageView);
            textView1 = view.findViewById(R.id.textView1);
            textView2 = view.findViewById(R.id.textView2);
            textView3 = view.findViewById(R.id.textView3);
            textView4 = view.findViewById(R.id.textView4);
            readTextView = view.findViewById(R.id.readTextView);
        }

        public void setData(int position) {
            DeviceBean bean = list.get(position);
            // Only a status value of 2 gets the online icon; any other value or a null status gets
            // the offline one.
            if (bean.getStatus() != null) {
                if (bean.getStatus().getValue() == 2) {
                    imageView.setImageResource(R.mipmap.online_img);
                } else {
                    imageView.setImageResource(R.mipmap.offline_img);
                }
            } else {
                imageView.setImageResource(R.mipmap.offline_img);
            }
            imeiTextView.setText("IMEI：" + bean.getImei());
            textView1.setText(bean.getVoltage() + "mV");
            int dy;
            // A voltage that is not a whole number of millivolts, or null, shows as raw mV text.
            try {
                dy = Integer.parseInt(bean.getVoltage());
            } catch (NumberFormatException e) {
                dy = 0;
            }
            // A voltage of "0" or a negative number also lands in the else branch and shows as mV
            // text: "3850" becomes 50%, while "-5" shows "-5mV".
            if (dy > 0) {
                int dl = calculateBatteryPercentage(dy, 3300, 4400); //固定两个点 3300mv 和 4400 mv
                textView1.setText(dl + "%");
            } else {
                textView1.setText(bean.getVoltage() + "mV");
            }
            textView2.setText(bean.getPower());
            // Missing lock status and lock control fall back to the string resources name_msg_119
            // and name_msg_118, so recycled rows never keep another device's text.
            if (bean.getLockStatus() != null) {
                textView3.setText(bean.getLockStatus().getDesc());
            } else {
                textView3.setText(context.getResources().getString(R.string.name_msg_119));
            }
            if (bean.getLockControl() != null) {
                textView4.setText(bean.getLockControl().getDesc());
            } else {
                textView4.setText(context.getResources().getString(R.string.name_msg_118));
            }
            // Both handlers are replaced on each bind and check listener at tap time, so a null
            // listener simply ignores taps.
            readTextView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onClick(bean, position);
                }
            });
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(bean, position);
                }
            });
        }
    }

    // 限制电池容量的函数
    private int calculateBatteryPercentage(int dy, int dy_0, int dy_1) {
        // Clamps values below dy_0 to 0 and above dy_1 to 100. Between them it scales linearly and
        // the int cast truncates, so with 3300 and 4400, 3856 gives 556 / 1100 = 0.505 and then
        // 50. The float factor keeps the division from being integer division, which would yield 0
        // for every value below dy_1.
        if (dy < dy_0) {
            return 0;
        } else if (dy > dy_1) {
            return 100;
        } else {
            return (int) (((dy - dy_0) / ((dy_1 - dy_0) * 1.0f)) * 100);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(DeviceBean bean, int position);

        void onClick(DeviceBean bean, int position);
    }
}
