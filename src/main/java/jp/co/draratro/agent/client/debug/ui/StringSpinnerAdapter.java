/*
 * Spinner adapter over a fixed string array. The closed spinner shows each string in the platform
 * simple spinner item layout, and rows are reused through a holder kept in the view's tag. The
 * drop-down uses the platform drop-down layout set in the constructor. getItem returns the string
 * itself, so a selection listener can call toString on the selected item to get the name.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class StringSpinnerAdapter extends ArrayAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Same array handed to the superclass; getItemText reads it directly, so a position outside it
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] items;

    public StringSpinnerAdapter(Context context, String[] objects) {
        super(context,android.R.layout.simple_spinner_item, android.R.id.text1, objects);
        items = objects;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLayoutInflater = LayoutInflater.class.cast(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A row is inflated only when none is recycled; the holder stored in the tag spares a
        // findViewById on each later bind.
        if (view == null) {
            TextView textView;
            final int resId = android.R.layout.simple_spinner_item;
            view = mLayoutInflater.inflate(resId, parent, false);
            textView = TextView.class.cast(view.findViewById(android.R.id.text1));
            holder = new ViewHolder(textView);
            view.setTag(holder);
        } else {
            holder = ViewHolder.class.cast(view.getTag());
        }

        TextView textView = holder.getTextView();

        textView.setText(getItemText(position));

        return view;
    }

    public String getItemText(int position) {
        return items[position];
    }

    private static final class ViewHolder {
        private TextView textView;

        ViewHolder(TextView textView) {
            this.textView = textView;
        }

        TextView getTextView() {
            return textView;
        }
    }
}
