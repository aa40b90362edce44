// Stand-in for SpannableHelper (com.dc.spannablehelper, a Kotlin object), which no registry here
// serves: only the members this app calls.
package com.dc.spannablehelper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours every occurrence of each item's phrase in the text; clickable phrases report their text
 * to the listener.
 */
public final class SpannableHelper {
    public static final SpannableHelper INSTANCE = new SpannableHelper();

    private SpannableHelper() {
    }

    public Builder with(TextView textView, String text) {
        return new Builder(textView, text);
    }

    public interface OnTextClickListener {
        void onClick(String content);
    }

    public static final class Builder {
        private final TextView textView;
        private final String text;
        private final List<ChangeItem> items = new ArrayList<>();
        private OnTextClickListener listener;

        private Builder(TextView textView, String text) {
            this.textView = textView;
            this.text = text;
        }

        public Builder addChangeItem(ChangeItem item) {
            items.add(item);
            return this;
        }

        public Builder setTextClickListener(OnTextClickListener listener) {
            this.listener = listener;
            return this;
        }

        public void build() {
            SpannableString spannable = new SpannableString(text);
            for (final ChangeItem item : items) {
                if (item.text.isEmpty()) {
                    continue;
                }
                for (int start = text.indexOf(item.text); start >= 0;
                        start = text.indexOf(item.text, start + item.text.length())) {
                    int end = start + item.text.length();
                    spannable.setSpan(new ForegroundColorSpan(item.color), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (item.clickable) {
                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    listener.onClick(item.text);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(item.color);
                                ds.setUnderlineText(item.underline);
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            textView.setText(spannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
