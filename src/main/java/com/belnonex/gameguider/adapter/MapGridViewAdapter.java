/*
 * Shows galleries in a three-column grid, each cell a title over a rounded image loaded from a
 * URL. The cell width is worked out once at construction from the screen width, and the cell
 * height is five quarters of that width. Cell size is applied only when a cell is inflated;
 * recycled cells keep it.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.belnonex.gameguider.model.Gallery;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.view.roundedimageview.RoundedImageView;

import java.util.List;

import mhxy.com.kkp.gl.R;

/**
 * 场景列表Adapter
 *
 */
public class MapGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Gallery> list;
    private LayoutInflater inflater;         // 视图容器
    private int width;
    private ImageViewLoader imageViewLoader;

    public MapGridViewAdapter(Context context, List<Gallery> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Subtracts 32 dp of margins, then splits the rest into three columns. On a 1080 px screen
        // where dip2px gives 96 px for 32 dp, width is (1080 - 96) / 3 = 328 px.
        width = (screenWidth - CommonFuncationHelper.dip2px(context, 32f)) / 3;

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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cell cell;
        if (convertView == null) {
            cell = new Cell();
            convertView = inflater.inflate(R.layout.cell_mapgridview, null);
            cell.textView = (TextView) convertView.findViewById(R.id.text_cell_mapgridview);
            cell.imageView = (RoundedImageView) convertView.findViewById(R.id.roundedimage_cell_mapgridview);
            // Height is width * 5 / 4 in integer math, so 328 px wide gives 410 px tall.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width * 5 / 4);
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }
        cell.textView.setText(list.get(position).getTitle());

        // The image is requested on every bind, so a recycled cell is pointed at the new row's
        // picture.
        imageViewLoader.loadImageFromUrl(cell.imageView, list.get(position).getPicsrc().getVGigUrl());

        return convertView;
    }

    private class Cell {
        TextView textView;
        RoundedImageView imageView;
    }

}
