/*
 * Binds Article records to rows of the small-image layout, the same layout CollectionListAdapter
 * uses. Each getView call reuses a recycled row when given one, via a Cell holder stored as the
 * view tag. It then sets the thumbnail, a tag icon chosen by article type, the title, the relative
 * time and the useful-vote ratio. It also sets a gold bean cost label whose icon and colour
 * reflect read state. Thumbnails are requested from the ImageViewLoader instance with the UserLogo
 * display pattern.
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
import com.belnonex.gameguider.helpers.PicPattern;
import com.belnonex.gameguider.model.Article;
import com.belnonex.gameguider.net.ImageViewLoader;

import java.util.List;

import mhxy.com.kkp.gl.R;

public class ContextListSmallAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<Article> list;

    private ImageViewLoader imageViewLoader;

    /**
     * 是否显示icon
     */
    private boolean showTag;

    public ContextListSmallAdapter(Context context, List<Article> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        imageViewLoader = ImageViewLoader.getinstance(context);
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
        ImageView imageView;
        TextView contentTextView;
        TextView countTextView;
        TextView timeTextView;
        TextView goldbeanTextView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell = null;
        Article article = list.get(position);
        // Inflation and child lookups happen only for a fresh row.
        if (convertView == null) {
            cell = new Cell();
            convertView = inflater.inflate(R.layout.cell_common_contextlist_small_image, null);
            cell.tagImageView = (ImageView) convertView.findViewById(R.id.image_cell_context_tag);
            cell.imageView = (ImageView) convertView.findViewById(R.id.image_cell_context);
            cell.contentTextView = (TextView) convertView.findViewById(R.id.text_cell_context_content);
            cell.countTextView = (TextView) convertView.findViewById(R.id.text_cell_context_useful);
            cell.timeTextView = (TextView) convertView.findViewById(R.id.text_cell_context_time);
            cell.goldbeanTextView = (TextView) convertView.findViewById(R.id.text_cell_context_goldbean);
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }
        // A thumbnail needs picture info with a non-empty picsrc and prefix; PicPattern.displayUrl
        // builds its URL for the UserLogo pattern. In every other case the view is GONE.
        if (article.getPicsrc() != null) {
            if (!article.getPicsrc().getPicsrc().equals("") && !article.getPicsrc().getPrefix().equals("")) {
                // 使用imageViewLoader加载图片
                imageViewLoader.loadImageFromUrl(cell.imageView, PicPattern.displayUrl(article.getPicsrc(),
                        PicPattern.UserLogo));

                cell.imageView.setVisibility(View.VISIBLE);
            } else {
                cell.imageView.setVisibility(View.GONE);
            }
        } else {
            cell.imageView.setVisibility(View.GONE);
        }




        // Type 1 maps to guide, 2 to news and 0 to notice. CollectionListAdapter differs: there 1
        // is news, 2 notice and 3 guide.
        if (article.getType() == 1) {
            cell.tagImageView.setImageResource(R.drawable.list_tag_guide);
        } else if (article.getType() == 2) {
            cell.tagImageView.setImageResource(R.drawable.list_tag_news);
        } else if (article.getType() == 0) { // 公告
            cell.tagImageView.setImageResource(R.drawable.list_tag_notice);
        }


        cell.contentTextView.setText(article.getTitle());
        cell.timeTextView.setText(DateHelper.dayToNow(article.getCreatetime()));
        // For 7 useful and 3 not useful this shows "7/10".
        cell.countTextView.setText(article.getUsefulcnt() + "/" + (article.getUsefulcnt() + article.getUnusefulcnt()));


        // A zero cost hides the label. Otherwise the number is shown; for example, 15 shows as
        // "15", concatenated to a String so setText does not treat it as a resource id.
        if (article.getGoldenbeannum() == 0) {
            cell.goldbeanTextView.setVisibility(View.GONE);
        } else {
            cell.goldbeanTextView.setText(article.getGoldenbeannum() + "");
            cell.goldbeanTextView.setVisibility(View.VISIBLE);
        }

        // 是否阅读状态 0未阅读 1已阅读
        if (article.isIsread() == 0){
            // Read state only restyles the label: 0 gives the gold icon and gold text, 1 the gray
            // icon and secondary colour. Other values keep whatever styling the row already had.
            cell.goldbeanTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goldbean_small, 0, 0, 0);
            cell.goldbeanTextView.setTextColor(mContext.getResources().getColor(R.color.bean_gold));

        }else if (article.isIsread() == 1){
            cell.goldbeanTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goldbean_small_gray, 0, 0, 0);
            cell.goldbeanTextView.setTextColor(mContext.getResources().getColor(R.color.text_color_two));
        }



        return convertView;
    }


}
