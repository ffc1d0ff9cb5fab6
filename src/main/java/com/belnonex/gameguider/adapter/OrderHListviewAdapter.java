/*
 * Backs a horizontal list of order conditions given as maps. The caller's list is kept, not
 * copied, and each row is a plain TextView that is reused when the list view hands one back.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/** Order conditions, one per cell, each showing its "name" value. */
public class OrderHListviewAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> list;

    public OrderHListviewAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        // String.valueOf shows a missing "name" entry as the text "null" instead of throwing.
        textView.setText(String.valueOf(list.get(position).get("name")));
        return textView;
    }
}
