/*
 * Lists articles using three cell layouts chosen by article type: news for type 1, event for type
 * 5 and guide for any other type. Each row shows the title, the age of the article from
 * DateHelper.dayToNow, a useful/total vote count and a gold bean count. The bean count is hidden
 * when zero, and its icon and color show whether the article was read. getItemViewType and the
 * inflation branches in getView must map types the same way, or a cell of the wrong layout gets
 * recycled.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnonex.gameguider.helpers.DateHelper;
import com.belnonex.gameguider.model.Article;

import java.util.List;

import mhxy.com.kkp.gl.R;

/**
 * 首页列表Adapter
 *
 */
public class HomeFragmentListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;         // 视图容器
    private List<Article> list;

    public HomeFragmentListAdapter(Context context, List<Article> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);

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
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = list.get(position).getType();
        // Maps type 1 to view type 0, type 5 to 1, and types 3 and all others to 2; results must
        // stay below getViewTypeCount's 3.
        return type == 1 ? 0 : type == 5 ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cell cell;
        Article article = list.get(position);
        // The layout is chosen at inflation; getItemViewType makes the list recycle a cell only
        // for an article of the same layout.
        if (convertView == null) {
            cell = new Cell();
            if (article.getType() == 1)
                convertView = inflater.inflate(R.layout.cell_homelist_news, null);
            else if (article.getType() == 5)

                convertView = inflater.inflate(R.layout.cell_homelist_event, null);
            else if (article.getType() == 3)
                convertView = inflater.inflate(R.layout.cell_homelist_guide, null);
            else
                convertView = inflater.inflate(R.layout.cell_homelist_guide, null);
            // All three layouts must contain these ids, since the same lookups run whichever
            // layout was inflated.
            cell.contentTextView = (TextView) convertView.findViewById(R.id.text_cell_homelist_content);
            cell.timeTextView = (TextView) convertView.findViewById(R.id.text_cell_homelist_time);
            cell.countTextView = (TextView) convertView.findViewById(R.id.text_cell_homelist_count);
            cell.goldbeanTextView = (TextView) convertView.findViewById(R.id.text_cell_homelist_goldbean);
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }

        cell.contentTextView.setText(article.getTitle());
        cell.timeTextView.setText(DateHelper.dayToNow(article.getCreatetime()));
        System.err.println("--------" + article.getUnusefulcnt() + "-------" + article.getUsefulcnt());
        // Shows useful votes over all votes, for example usefulcnt 8 and unusefulcnt 2 give
        // "8/10".
        cell.countTextView.setText(article.getUsefulcnt() + "/" + (article.getUnusefulcnt() + article.getUsefulcnt()));
        // A count of 0 hides the text; any other count sets it and makes it visible again, which a
        // recycled cell needs after being hidden.
        if (article.getGoldenbeannum() == 0) {
            cell.goldbeanTextView.setVisibility(View.GONE);
        } else {
            cell.goldbeanTextView.setText(article.getGoldenbeannum() + "");
            cell.goldbeanTextView.setVisibility(View.VISIBLE);
        }
        // Read state 0 gives the gold icon and color and 1 the gray ones; any other value leaves
        // the look from the row the cell last held.
        if (article.isIsread() == 0) {
            cell.goldbeanTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goldbean_small, 0, 0, 0);
            cell.goldbeanTextView.setTextColor(mContext.getResources().getColor(R.color.bean_gold));
        } else if (article.isIsread() == 1) {
            cell.goldbeanTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goldbean_small_gray, 0, 0, 0);
            cell.goldbeanTextView.setTextColor(mContext.getResources().getColor(R.color.text_color_two));
        }
        return convertView;
    }

    private class Cell {
        TextView contentTextView;
        TextView timeTextView;
        TextView categoryTextView;
        TextView countTextView;
        TextView goldbeanTextView;
    }


}
