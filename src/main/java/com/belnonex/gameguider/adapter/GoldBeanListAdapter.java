/*
 * Binds gold bean log entries to list rows. Each row shows the signed amount in a coloured circle,
 * a description followed by the article title, and the relative creation time. getView reuses
 * recycled rows through a Cell holder in the view tag. When an entry has a title, the title is
 * wrapped in an IntentSpan carrying an Intent for ContextDetailNativeActivity, and the text view
 * is given LinkMovementMethod so its spans receive touches.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.common.IntentSpan;
import com.belnonex.gameguider.helpers.DateHelper;
import com.belnonex.gameguider.model.GoldBeanLog;

import java.util.List;

import mhxy.com.kkp.gl.R;

public class GoldBeanListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<GoldBeanLog> list;


    public GoldBeanListAdapter(Context context, List<GoldBeanLog> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private class Cell {
        TextView timeTextView;
        TextView contentTextView;
        TextView countTextView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell = null;
        if (convertView == null) {
            cell = new Cell();
            convertView = inflater.inflate(R.layout.cell_goldbeanlist, null);
            cell.countTextView = (TextView) convertView.findViewById(R.id.text_cell_goldbean_count);
            cell.contentTextView = (TextView) convertView.findViewById(R.id.text_cell_goldbean_content);
            cell.timeTextView = (TextView) convertView.findViewById(R.id.text_cell_goldbean_time);
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }

        GoldBeanLog log = list.get(position);
        // Positive amounts get the green circle and an explicit plus sign; for example, 5 shows
        // "+5". Zero and negative amounts get the orange circle, so -3 shows "-3" and 0 shows "0".
        if(log.getNum() > 0){
            cell.countTextView.setBackgroundResource(R.drawable.circle_green_back);
            cell.countTextView.setText("+" + log.getNum() );
        }else{
            cell.countTextView.setBackgroundResource(R.drawable.circle_orange_back);
            cell.countTextView.setText(""+log.getNum());
        }



        // The description comes first; the title, if present, is appended right after it with no
        // separator.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(log.getDesc());
        String content = log.getTitle();
        if (content != null) {
            SpannableString spannableString = new SpannableString(content);
            Intent intent = new Intent(mContext, ContextDetailNativeActivity.class);
            // The article id is passed as a String under the "aid" extra; for example, id 42
            // becomes "42".
            intent.putExtra("aid", "" + log.getAid());
            IntentSpan intentSpan = new IntentSpan(mContext, intent);

            // The span covers the whole title, from 0 to its length. Exclusive ends keep the span
            // from spreading over text inserted at its edges.
            spannableString.setSpan(intentSpan, 0, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spannableString);
        }
        cell.contentTextView.setText(ssb);
        // Without this movement method, touches on the text are not delivered to clickable spans,
        // so the title would not react to taps.
        cell.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        cell.timeTextView.setText(DateHelper.dayToNow(log.getCreatetime()));
        return convertView;
    }

}
