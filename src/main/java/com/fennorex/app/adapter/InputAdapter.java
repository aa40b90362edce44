/*
 * Renders a list of string rows, laying out each one by its length across ten text cells, eight
 * views named view1 to view8, and rlView. setData picks one of three fixed layouts for rows of 10,
 * 9 or 7 entries, then binds a click handler to every cell and to rlView. Taps go out through
 * OnItemClickListener.onItemClick with a single string. The listener sees only the text, not the
 * row or position, so for a seven-entry row the seventh cell reports keys.get(6).
 */
package com.fennorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennorex.app.R;

import java.util.List;

/**
 * Each row is a list of key strings laid out over up to ten text cells. Tapping a cell reports
 * that cell's string to the listener.
 */
public class InputAdapter extends RecyclerView.Adapter<InputAdapter.MyViewHolder> {

    private Context context;
    /**
     * The outer list holds rows and the inner lists hold cell strings in display order. setList
     * stores the reference without notifying RecyclerView, so the caller calls a notify method
     * after changing it.
     */
    private List<List<String>> list;
    /**
     * Null until setListener is called; every handler checks it and drops the tap when it is null.
     */
    private OnItemClickListener listener;

    public InputAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the same list object the adapter reads from, so edits through it reach the next
     * bind.
     */
    public List<List<String>> getList() {
        return list;
    }

    public void setList(List<List<String>> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the item's layout params come from parent
        // and RecyclerView attaches the view itself.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder and
        // setData never dereferences it.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the nineteen views found once in the constructor, so setData only changes text,
     * visibility and click handlers.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7,
                textView8, textView9, textView10;
        /**
         * rlView and view1 to view8 carry no text; only their visibility changes with the row
         * length, and rlView alone also gets a click handler.
         */
        View rlView;
        View view1, view2, view3, view4, view5, view6, view7, view8;

        public MyViewHolder(View view) {
            super(view);
            textView1 = view.findViewById(R.id.textView1);
            textView2 = view.findViewById(R.id.textView2);
            textView3 = view.findViewById(R.id.textView3);
            textView4 = view.findViewById(R.id.textView4);
            textView5 = view.findViewById(R.id.textView5);
            textView6 = view.findViewById(R.id.textView6);
            textView7 = view.findViewById(R.id.textView7);
            textView8 = view.findViewById(R.id.textView8);
            textView9 = view.findViewById(R.id.textView9);
            textView10 = view.findViewById(R.id.textView10);
            rlView = view.findViewById(R.id.rlView);
            view1 = view.findViewById(R.id.view1);
            view2 = view.findViewById(R.id.view2);
            view3 = view.findViewById(R.id.view3);
            view4 = view.findViewById(R.id.view4);
            view5 = view.findViewById(R.id.view5);
            view6 = view.findViewById(R.id.view6);
            view7 = view.findViewById(R.id.view7);
            view8 = view.findViewById(R.id.view8);
        }

        /**
         * Called from onBindViewHolder on every bind, including rebinding a recycled holder; it
         * reads the row from the shared list at that moment, so position must be within the list's
         * current size.
         */
        public void setData(int position) {
            List<String> keys = list.get(position);
            // Lengths 10, 9 and 7 each get a fixed layout, and each branch sets the visibility of
            // all nineteen views so a recycled holder drops its previous row's layout. Any other
            // length changes nothing, leaving the views as the last bind set them. Ten entries
            // fill every cell and hide rlView and all of view1 to view8.
            if (keys.size() == 10) {
                textView1.setText(keys.get(0));
                textView2.setText(keys.get(1));
                textView3.setText(keys.get(2));
                textView4.setText(keys.get(3));
                textView5.setText(keys.get(4));
                textView6.setText(keys.get(5));
                textView7.setText(keys.get(6));
                textView8.setText(keys.get(7));
                textView9.setText(keys.get(8));
                textView10.setText(keys.get(9));
                textView1.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
                textView4.setVisibility(View.VISIBLE);
                textView5.setVisibility(View.VISIBLE);
                textView6.setVisibility(View.VISIBLE);
                textView7.setVisibility(View.VISIBLE);
                textView8.setVisibility(View.VISIBLE);
                textView9.setVisibility(View.VISIBLE);
                textView10.setVisibility(View.VISIBLE);
                rlView.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                view5.setVisibility(View.GONE);
                view6.setVisibility(View.GONE);
                view7.setVisibility(View.GONE);
                view8.setVisibility(View.GONE);
            } else if (keys.size() == 9) {
                // Nine entries fill cells 1 to 9, hide cell 10 and rlView, and show all of view1
                // to view8.
                textView1.setText(keys.get(0));
                textView2.setText(keys.get(1));
                textView3.setText(keys.get(2));
                textView4.setText(keys.get(3));
                textView5.setText(keys.get(4));
                textView6.setText(keys.get(5));
                textView7.setText(keys.get(6));
                textView8.setText(keys.get(7));
                textView9.setText(keys.get(8));
                textView1.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
                textView4.setVisibility(View.VISIBLE);
                textView5.setVisibility(View.VISIBLE);
                textView6.setVisibility(View.VISIBLE);
                textView7.setVisibility(View.VISIBLE);
                textView8.setVisibility(View.VISIBLE);
                textView9.setVisibility(View.VISIBLE);
                textView10.setVisibility(View.GONE);
                rlView.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
                view5.setVisibility(View.VISIBLE);
                view6.setVisibility(View.VISIBLE);
                view7.setVisibility(View.VISIBLE);
                view8.setVisibility(View.VISIBLE);
            } else if (keys.size() == 7) {
                // Seven entries fill cells 1 to 7, hide cells 8 to 10 and view8, and show rlView
                // and view1 to view7.
                textView1.setText(keys.get(0));
                textView2.setText(keys.get(1));
                textView3.setText(keys.get(2));
                textView4.setText(keys.get(3));
                textView5.setText(keys.get(4));
                textView6.setText(keys.get(5));
                textView7.setText(keys.get(6));
                textView1.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
                textView4.setVisibility(View.VISIBLE);
                textView5.setVisibility(View.VISIBLE);
                textView6.setVisibility(View.VISIBLE);
                textView7.setVisibility(View.VISIBLE);
                textView8.setVisibility(View.GONE);
                textView9.setVisibility(View.GONE);
                textView10.setVisibility(View.GONE);
                rlView.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
                view5.setVisibility(View.VISIBLE);
                view6.setVisibility(View.VISIBLE);
                view7.setVisibility(View.VISIBLE);
                view8.setVisibility(View.GONE);
            }

            // Handlers are bound on every cell whatever the row size. Each reads a fixed index of
            // keys at tap time, so textViewN always reports entry N-1. Cells set to GONE are not
            // drawn and receive no taps.
            textView1.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(0));
                }
            });
            textView2.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(1));
                }
            });
            textView3.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(2));
                }
            });
            textView4.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(3));
                }
            });
            textView5.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(4));
                }
            });
            textView6.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(5));
                }
            });
            textView7.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(6));
                }
            });
            // Cells 8 to 10 map to indexes 7 to 9, which only nine- and ten-entry rows provide;
            // the seven-entry layout hides all three, and the nine-entry layout hides textView10.
            textView8.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(7));
                }
            });
            textView9.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(8));
                }
            });
            textView10.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(keys.get(9));
                }
            });
            // rlView passes an empty string rather than a list entry, so the listener has to tell
            // this tap apart from a key cell. rlView is visible only in the seven-entry layout.
            rlView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick("");
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; because handlers read the field at tap time, rows already on
     * screen use the new one without rebinding.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives only the cell's string, so two cells with equal text look the same to the listener,
     * and the row position is not passed.
     */
    public interface OnItemClickListener {
        /**
         * key is the tapped cell's string, or the empty string when rlView was tapped.
         */
        void onItemClick(String key);
    }
}
