/*
 * Supplies a spinner with bold, centered TextViews built from a list of strings. The closed view
 * shows white text at size 15. Each drop-down row shows white text at size 14 on a dark
 * background. Both view methods build a new TextView on every call and ignore the view passed in
 * for reuse.
 */
package mobi.oblenex.compressor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * The caller's list is stored by reference, so changes the caller makes to it appear on the
     * next count or view request.
     */
    private ArrayList<String> items;
    private final Context activity;

    public CustomSpinnerAdapter(Context activity, ArrayList<String> items) {
        this.items = items;
        this.activity = activity;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }


    public View getDropDownView(int position, View view, ViewGroup parent) {

        TextView txt = new TextView(activity);
        txt.setPadding(10, 25, 10, 10);
        txt.setTextSize(14);
        txt.setGravity(Gravity.CENTER);
        txt.setText(items.get(position));
        txt.setBackgroundColor(Color.parseColor("#171717"));
        txt.setTypeface(Typeface.DEFAULT_BOLD);
        txt.setTextColor(Color.parseColor("#FFFFFF"));
        return txt;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        TextView txt = new TextView(activity);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(10, 25, 10, 10);
        txt.setTextSize(15);
        txt.setTypeface(Typeface.DEFAULT_BOLD);
        txt.setText(items.get(i));
        txt.setTextColor(Color.parseColor("#FFFFFF"));
        return txt;
    }

    /**
     * Ids are the positions themselves, so an item's id changes if the list is reordered.
     */
    public long getItemId(int i) {
        return i;
    }

}
