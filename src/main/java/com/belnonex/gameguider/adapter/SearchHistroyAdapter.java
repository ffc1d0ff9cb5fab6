/*
 * A plain list adapter whose rows are TextViews built in code. getView styles a row only when it
 * first creates it; on reuse it only replaces the text.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnonex.gameguider.model.SearchKeyWord;

import java.util.List;

/**
 * Rows of hot search words, one term per row. Keeps the caller's list, so rows added to it show
 * after notifyDataSetChanged.
 */
public class SearchHistroyAdapter extends BaseAdapter {
    private final Context context;
    private final List<SearchKeyWord> list;

    public SearchHistroyAdapter(Context context, List<SearchKeyWord> list) {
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
        // There is only one view type, so any recycled view is a TextView made below.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            // 16 dp at the sides and 12 dp above and below; at density 2 this gives 32 px and 24
            // px.
            textView.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
            textView.setTextSize(15);
            textView.setTextColor(Color.parseColor("#313540"));
        }
        textView.setText(list.get(position).getTerm());
        return textView;
    }
}
