/*
 * Binds a list of Collection records to list rows, one row per element, using the same small-image
 * row layout as ContextListSmallAdapter. getView inflates a row only when no recycled view is
 * passed in, and caches the child views in a Cell holder stored as the view's tag. It then fills
 * the thumbnail, type tag, title, relative creation time and useful-vote ratio from the item.
 * Thumbnails are requested through the ImageViewLoader instance returned by getinstance.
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
import com.belnonex.gameguider.model.Collection;
import com.belnonex.gameguider.net.ImageViewLoader;

import java.util.List;

import mhxy.com.kkp.gl.R;

public class CollectionListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The backing list is held by reference, not copied, so later edits by the caller show up here
     * once the adapter is told its data changed.
     */
    private List<Collection> list;


    private ImageViewLoader imageViewLoader;

    public CollectionListAdapter(Context context, List<Collection> list) {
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
        // Row ids are just positions, so an id does not follow its item if the list is reordered.
        return position;
    }

    /**
     * View holder that spares a recycled row the findViewById lookups each time it is rebound.
     */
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
        Collection collection = list.get(position);
        // Only a fresh row needs inflating and lookups; a recycled convertView already carries its
        // Cell in its tag.
        if (convertView == null) {
            cell = new Cell();
            convertView = inflater.inflate(R.layout.cell_common_contextlist_small_image, null);
            cell.tagImageView = (ImageView) convertView.findViewById(R.id.image_cell_context_tag);
            cell.contentTextView = (TextView) convertView.findViewById(R.id.text_cell_context_content);
            cell.countTextView = (TextView) convertView.findViewById(R.id.text_cell_context_useful);
            cell.imageView = (ImageView) convertView.findViewById(R.id.image_cell_context);
            cell.timeTextView = (TextView) convertView.findViewById(R.id.text_cell_context_time);
            cell.goldbeanTextView = (TextView) convertView.findViewById(R.id.text_cell_context_goldbean);
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }
        // The thumbnail is shown only when the picture info exists and both its picsrc and prefix
        // are non-empty. In every other case the view is set GONE, so the row has no image slot.
        if (collection.getPicsrc() != null) {
            if (!collection.getPicsrc().getPicsrc().equals("") && !collection.getPicsrc().getPrefix().equals("")) {
                // 使用imageViewLoader加载图片
                imageViewLoader.loadImageFromUrl(cell.imageView, PicPattern
                        .displayUrl(collection.getPicsrc(), PicPattern.UserLogo));
                cell.imageView.setVisibility(View.VISIBLE);
            } else {
                cell.imageView.setVisibility(View.GONE);
            }
        } else {
            cell.imageView.setVisibility(View.GONE);
        }

        // Type 1, 2 and 3 select the news, notice and guide tags in turn. This mapping differs
        // from the one in ContextListSmallAdapter.
        if (collection.getType() == 1) {
            cell.tagImageView.setImageResource(R.drawable.list_tag_news);
        } else if (collection.getType() == 2) {
            cell.tagImageView.setImageResource(R.drawable.list_tag_notice);
        } else if (collection.getType() == 3) {
            cell.tagImageView.setImageResource(R.drawable.list_tag_guide);
        }

        cell.contentTextView.setText(collection.getTitle());
        cell.timeTextView.setText(DateHelper.dayToNow(collection.getCreatetime()));
        // Shows useful votes over total votes; for example, 3 useful and 2 not useful gives "3/5".
        cell.countTextView.setText(collection.getUsefulcnt() + "/" + (collection.getUsefulcnt() + collection
                .getUnusefulcnt()));
        return convertView;
    }



}
