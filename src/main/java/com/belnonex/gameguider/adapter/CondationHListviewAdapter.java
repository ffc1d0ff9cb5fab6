/*
 * Binds gallery categories to a horizontal list whose rows show the category name over a rounded
 * image. The image's background colour marks the single selected row. The selected index is stored
 * in the adapter and read by getView, so callers change it with setSelect and then have the list
 * redraw.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnonex.gameguider.model.Gallerycategory;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.view.roundedimageview.RoundedImageView;

import java.util.List;

import mhxy.com.kkp.gl.R;

public class CondationHListviewAdapter extends BaseAdapter {

    private List<Gallerycategory> list;
    private LayoutInflater inflater;
    private ImageViewLoader imageViewLoader;
    private Context context;
    /**
     * Position of the highlighted row. -1 matches no position, so nothing is highlighted at first.
     */
    private int select = -1; // 选中项
    public CondationHListviewAdapter(Context context, List<Gallerycategory> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        imageViewLoader = ImageViewLoader.getinstance(this.context);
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
        RoundedImageView imageView;
        TextView textView;
    }

    /**
     * Only stores the index; the highlight moves when rows are next bound through getView, for
     * example after notifyDataSetChanged.
     */
    public void setSelect(int select) {
        this.select = select;

    }

    public int getSelect() {
        return select;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell = null;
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
        // Clearing the drawable lets only the background colour show. Both branches set a colour,
        // so a recycled row never keeps an old highlight.
        cell.imageView.setImageDrawable(null);
        if (select == position){
            cell.imageView.setBackgroundColor(context.getResources().getColor(R.color.hlist_select));
        }else{
            cell.imageView.setBackgroundColor(context.getResources().getColor(R.color.hlist_nomal));
        }
        return convertView;
    }
}
