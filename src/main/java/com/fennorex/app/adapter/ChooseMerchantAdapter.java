/*
 * Single-choice RecyclerView list of merchants; each row shows the department name and a selection
 * icon. The row whose position equals index gets cp_img_1 and every other row gets cp_img_2. A
 * click only reports the bean and its position to the listener; the adapter never changes index
 * itself, so the caller has to call setIndex and refresh the adapter for the mark to move.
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
import com.fennorex.app.bean.MerchantBean;

import java.util.List;

/**
 * 选择商户
 */
public class ChooseMerchantAdapter extends RecyclerView.Adapter<ChooseMerchantAdapter.MyViewHolder> {
    private List<MerchantBean> list;
    private OnItemClickListener listener;
    /**
     * Position of the marked row; the starting value -1 matches no row.
     */
    private int index = -1;

    private Context context;

    public ChooseMerchantAdapter(Context context) {
        this.context = context;
    }

    public List<MerchantBean> getList() {
        return list;
    }

    /**
     * Neither this setter nor setIndex notifies the adapter, so the caller must call a notify
     * method before the rows redraw.
     */
    public void setList(List<MerchantBean> list) {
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
            final MerchantBean bean = list.get(position);
            if (position == index) {
                imageView.setImageResource(R.mipmap.cp_img_1);
            } else {
                imageView.setImageResource(R.mipmap.cp_img_2);
            }
            textView.setText(bean.getDeptName());
            // The listener is read at click time, so one set after binding still gets clicks; the
            // position reported is the one captured at bind time.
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
        void onItemClick(MerchantBean t, int pos);
    }
}
