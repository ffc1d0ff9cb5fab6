/*
 * Lists article categories as a name beside a rounded image whose background color marks the
 * chosen row. The list is kept by reference, so the caller's changes appear after a notify. The
 * selection is a row position set with setSelect; -1 means none, since positions start at 0.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnonex.gameguider.model.ArticleCategory;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.view.roundedimageview.RoundedImageView;

import java.util.List;

import mhxy.com.kkp.gl.R;

/**
 * 功略条件列表Adapter
 *
 */
public class GuiderHListviewAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleCategory> list;
    private LayoutInflater inflater;         // 视图容器
    private ImageViewLoader imageViewLoader;
    private int select = -1;      //选中项

    public GuiderHListviewAdapter(Context context, List<ArticleCategory> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

        imageViewLoader = ImageViewLoader.getinstance(this.context);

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

    /**
     * Only stores the position; the caller must notify the adapter for the highlight to move.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    public int getSelect() {
        return select;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell;
        if (convertView == null) {
            cell = new Cell();
            convertView = inflater.inflate(R.layout.cell_condationhlistview, null);

            cell.textView = (TextView) convertView.findViewById(R.id.text_cell_condation);
            cell.imageView = (RoundedImageView) convertView.findViewById(R.id.roundedimage_cell_condation);
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }
        cell.textView.setText(list.get(position).getName());
        // The image is cleared on each bind, so a recycled cell shows only the background color,
        // not a drawable left from another row.
        cell.imageView.setImageDrawable(null);
        // Every bind sets one of the two colors, so a recycled cell never keeps the highlight of
        // its previous row.
        if (select == position)
            cell.imageView.setBackgroundColor(context.getResources().getColor(R.color.hlist_select));
        else
            cell.imageView.setBackgroundColor(context.getResources().getColor(R.color.hlist_nomal));
        return convertView;
    }

    private class Cell {
        TextView textView;
        RoundedImageView imageView;
    }

}
