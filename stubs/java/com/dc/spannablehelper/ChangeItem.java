// Stand-in for SpannableHelper's ChangeItem (com.dc.spannablehelper), which no registry here
// serves: only the members this app calls.
package com.dc.spannablehelper;

/**
 * A phrase of the text to change: its type of change, colour, whether it is clickable and whether
 * it is underlined.
 */
public class ChangeItem {
    public enum Type {
        COLOR
    }

    final String text;
    final Type type;
    final int color;
    final boolean clickable;
    final boolean underline;

    public ChangeItem(String text, Type type, int color, boolean clickable, boolean underline) {
        this.text = text;
        this.type = type;
        this.color = color;
        this.clickable = clickable;
        this.underline = underline;
    }
}
