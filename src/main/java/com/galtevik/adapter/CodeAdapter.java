package com.galtevik.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of the code type list: the icon and name of each type.
 */
public class CodeAdapter extends BaseAdapter {

    private final Context context;
    private final String[] items;
    private final TypedArray icons;

    public CodeAdapter(Context context, String[] items, TypedArray icons) {
        this.context = context;
        this.items = items;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(items[position]);
        row.setCompoundDrawablesWithIntrinsicBounds(icons.getResourceId(position, 0), 0, 0, 0);
        return row;
    }
}
