/*
 * Binds Article records to list rows that use the layout with an image on the left, one row per
 * article. getView reuses recycled rows through a Cell holder kept in the view tag. It then fills
 * the top image, title, useful-vote ratio, relative creation time, gold bean cost and view count.
 * The gold bean label's icon and colour also depend on the article's read state. Images are
 * requested from the ImageViewLoader instance obtained in the constructor.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.helpers.DateHelper;
import com.belnonex.gameguider.model.Article;
import com.belnonex.gameguider.net.ImageViewLoader;

import java.util.List;

import mhxy.com.kkp.gl.R;

public class ContextListAdapter extends BaseAdapter {



    private Context mContext;
    private LayoutInflater inflater;
    private List<Article> list;
    private boolean showTag;
    private ImageViewLoader imageViewLoader;
    private int width;

    public ContextListAdapter(Context context, List<Article> list, boolean showTag, int width) {
        this.mContext = context;
        this.showTag = showTag;
        this.width = width;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        imageViewLoader = ImageViewLoader.getinstance(mContext);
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
        ImageView tagImageView;
        ImageView topImageView;
        TextView contentTextView;
        TextView countTextView;
        TextView timeTextView;
        TextView viewcountTextView;
        TextView needgoldcount;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell = null;
        Article article = list.get(position);
        // Lookups run once per inflated row; recycled rows reuse the Cell found in their tag.
        if (convertView == null) {
            cell = new Cell();
            convertView = inflater.inflate(R.layout.cell_common_contextlist_image_left, null);
            cell.topImageView =  (ImageView) convertView.findViewById(R.id.image_cell_context_top);
            cell.contentTextView = (TextView) convertView.findViewById(R.id.text_cell_context_content);
            cell.countTextView = (TextView) convertView.findViewById(R.id.text_cell_context_useful);
            cell.needgoldcount = (TextView) convertView.findViewById(R.id.text_cell_context_goldneed);
            cell.timeTextView = (TextView) convertView.findViewById(R.id.text_cell_context_time);
            cell.viewcountTextView = (TextView) convertView.findViewById(R.id.text_cell_context_viewcount);
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }
        // The top image appears only when picture info is present and its picsrc and prefix are
        // both non-empty. Its URL comes from the picture info's getArticleListTopUrl. Otherwise
        // the view is GONE.
        if (article.getPicsrc() != null) {
            if (!article.getPicsrc().getPicsrc().equals("") && !article.getPicsrc().getPrefix().equals("")) {
                // 使用imageViewLoader加载图片
                imageViewLoader.loadImageFromUrl(cell.topImageView, article.getPicsrc().getArticleListTopUrl());
                cell.topImageView.setVisibility(View.VISIBLE);
            } else {
                cell.topImageView.setVisibility(View.GONE);
            }
        } else {
            cell.topImageView.setVisibility(View.GONE);
        }


        cell.contentTextView.setText(article.getTitle());
        // Useful votes over total; for example, 4 useful and 1 not useful shows "4/5".
        cell.countTextView.setText(article.getUsefulcnt() + "/" + (article.getUnusefulcnt() + article.getUsefulcnt()));
        cell.timeTextView.setText(DateHelper.dayToNow(article.getCreatetime()));


        // A cost of 0 hides the label. Any other value, negatives included, is shown as plain
        // text, such as "20".
        if (article.getGoldenbeannum() == 0) {
            cell.needgoldcount.setVisibility(View.GONE);
        } else {
            cell.needgoldcount.setText(article.getGoldenbeannum() + "");
            cell.needgoldcount.setVisibility(View.VISIBLE);
        }


        // 是否阅读状态 0未阅读 1已阅读
        if (article.isIsread() == 0){
            // Unread (0) gets the gold icon and gold text; read (1) gets the gray icon and the
            // secondary text colour. Other values leave the label's styling as it was. This
            // styling is applied even while the label is hidden.
            cell.needgoldcount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goldbean_small, 0, 0, 0);
            cell.needgoldcount.setTextColor(mContext.getResources().getColor(R.color.bean_gold));

        }else if (article.isIsread() == 1){
            cell.needgoldcount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goldbean_small_gray, 0, 0, 0);
            cell.needgoldcount.setTextColor(mContext.getResources().getColor(R.color.text_color_two));
        }

        // The count is concatenated into a String because setText with a plain int would be taken
        // as a string resource id.
        cell.viewcountTextView.setText( article.getViewcnt() + "");
        return convertView;
    }

}
