/*
 * Shows up to nine image paths as equal square thumbnails, each with a close button. The adapter
 * owns the path list, the Context used for sizing and Glide loads, a flag for close-button
 * visibility, and an optional listener with separate callbacks for image taps and close taps. Each
 * holder sizes its image once, when it is created. Each bind then decides what to show from the
 * path: an empty path hides the cell, "-1" shows a fixed mipmap image, a path starting with "http"
 * loads as a URL, and anything else loads as a local file.
 */
package com.fennorex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennorex.app.R;
import com.fennorex.app.util.DeviceUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.MyViewHolder> {
    private List<String> list;
    private Context context;

    public SelectImageAdapter(Context context) {
        this.context = context;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * Read at bind time, so a change affects only rows bound afterwards; it is true until set.
     */
    private boolean showCloseFlag = true;

    public void setShowCloseFlag(boolean showCloseFlag) {
        this.showCloseFlag = showCloseFlag;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_img_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // Caps the row count at nine. A list of 12 paths shows only indices 0 to 8, and later
        // entries are never bound.
        return list == null ? 0 : Math.min(list.size(), 9);
    }

    private OnImageClickListener listener;

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick(String path, int position);

        void onClose(String path, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView showImageView;
        ImageView closeImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            showImageView = itemView.findViewById(R.id.showImageView);
            closeImageView = itemView.findViewById(R.id.closeImageView);
            // The size is computed once per holder, not per bind. If deviceWidth returns 1080 and
            // dp2px(80) returns 240, each image is (1080 - 240) / 4 = 210 px wide and tall. The
            // cast below needs showImageView's parent in item_show_img_view to be a
            // RelativeLayout.
            int width = (DeviceUtils.deviceWidth(context) - DeviceUtils.dp2px(context, 80)) / 4;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showImageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            // Changing fields on the existing params does not trigger a layout pass by itself, so
            // requestLayout applies the new size.
            showImageView.requestLayout();
        }

        public void setData(int position) {
            String path = list.get(position);
            // An empty or null path still takes a slot in getItemCount, but its cell is set GONE.
            if (!TextUtils.isEmpty(path)) {
                itemView.setVisibility(View.VISIBLE);
                if ("-1".equals(path)) {
                    showImageView.setImageResource(R.mipmap.add_img_p1);
                    // INVISIBLE hides the button but keeps its space in the layout.
                    closeImageView.setVisibility(View.INVISIBLE);
                } else {
                    if (showCloseFlag) {
                        closeImageView.setVisibility(View.VISIBLE);
                    } else {
                        closeImageView.setVisibility(View.INVISIBLE);
                    }
                    // Any path starting with "http", including "https", goes to Glide as a URL
                    // string; every other path is wrapped in a File.
                    if (path.startsWith("http")) {
                        Glide.with(context).load(path).into(showImageView);
                    } else {
                        Glide.with(context).load(new File(path)).into(showImageView);
                    }
                }
            } else {
                itemView.setVisibility(View.GONE);
            }
            // Both listeners are set on every bind, including hidden and "-1" cells, so the
            // callback can receive "-1" or an empty path; telling those apart is left to the
            // listener.
            showImageView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onImageClick(path, position);
                }
            });
            closeImageView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClose(path, position);
                }
            });
        }
    }

}
