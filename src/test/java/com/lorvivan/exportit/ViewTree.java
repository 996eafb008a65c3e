/*
 * Walks a view hierarchy depth first and writes one text line per view, indented two spaces per
 * level. Each line gives the class name, resource id, size, visibility, text, drawable and whether
 * the view has click listeners. Children follow their parent in child order, so the output reads
 * top to bottom like the layout.
 */
package com.lorvivan.exportit;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Renders a view hierarchy as indented text: the screenshot-free way to look at a screen. */
public final class ViewTree {

    private ViewTree() {}

    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        // For example, a laid-out TextView with id title in package android, 200 by 40 pixels,
        // with text Hi and a click listener, reads: TextView #android:title [200x40] text="Hi"
        // clickable.
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            out.append(" #").append(id);
        }
        out.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        // Visible views get no flag, so only GONE or INVISIBLE appear.
        if (view.getVisibility() == View.GONE) {
            out.append(" GONE");
        } else if (view.getVisibility() == View.INVISIBLE) {
            out.append(" INVISIBLE");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" text=\"").append(text).append('"');
            }
        }
        if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d != null) {
                out.append(" drawable=").append(d.getClass().getSimpleName())
                        .append(' ').append(d.getIntrinsicWidth()).append('x').append(d.getIntrinsicHeight());
            }
        }
        if (view.hasOnClickListeners()) {
            out.append(" clickable");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /**
     * Returns null for views without an id, so no # part is written. An id the resources cannot
     * name is shown in hex instead.
     */
    private static String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            Resources res = view.getResources();
            return res.getResourcePackageName(id) + ":" + res.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(id);
        }
    }
}
