/*
 * Builds the rows of a menu list, each with an icon and a title, inflating a new row on every
 * call. The row whose MenuItem index equals the selection gets the pressed background and pressed
 * children. A small red dot badge is attached to each title and shown only when the application's
 * red-point map holds a positive count for that title. Selection and badge counts are read at bind
 * time, so changing either needs a notify to show.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.model.MenuItem;
import com.belnonex.gameguider.view.BadgeView;

import java.util.List;
import java.util.Map;

import mhxy.com.kkp.gl.R;

public class MenuItemAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItem> menuItems;
    private LayoutInflater inflater;
    /**
     * Holds a MenuItem index, compared with getIndex rather than with the row position; -1 matches
     * no item unless an item uses that index.
     */
    private int select = -1;

    public MenuItemAdapter(Context context, List<MenuItem> items) {
        this.menuItems = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getSelect() {
        return select;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell = null;
        // A fresh view is inflated every time, since a new BadgeView is attached to the title below
        if (true) {
            cell = new Cell();
            convertView = inflater.inflate(R.layout.cell_menulist, null);
            cell.title = (TextView) convertView.findViewById(R.id.text_cell_menulist);
            cell.image = (ImageView) convertView.findViewById(R.id.image_cell_menulist);
            convertView.setBackgroundColor(R.drawable.menu_back_selector);
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }

        // The row whose page index is selected gets the pressed background and forces the pressed
        // state on its title and icon, so their selectors show the pressed look. Other rows are
        // reset, because selection can move.
        if (select == menuItems.get(position).getIndex()) {
            convertView.setBackgroundResource(R.color.menulist_back_press);
            cell.title.setPressed(true);
            cell.image.setPressed(true);
        } else {
            convertView.setBackgroundResource(android.R.color.transparent);
            cell.title.setPressed(false);
            cell.image.setPressed(false);
        }

        MenuItem menuItem = menuItems.get(position);
        cell.title.setText(menuItem.getTitle());
        cell.image.setImageResource(menuItem.getDrawable());
        // A new badge is created on the title on each bind; this depends on the row being freshly
        // inflated above.
        cell.badgeView = new BadgeView(context, cell.title);
        cell.badgeView.setBackgroundResource(R.drawable.circle_red_back);
        cell.badgeView.setPadding(0, 0, 0, 0);
        // The dot is 8 dp square, in the top right corner, 8 dp below the top and 4 dp in from the
        // right.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dipToPixels(8), dipToPixels(8));
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.setMargins(0, dipToPixels(8), dipToPixels(4), 0);
        cell.badgeView.setLayoutParams(lp);

        // Counts are keyed by menu title. A null map, a missing title or a count of 0 or less
        // hides the dot.
        Map<String, Integer> number = ((MainApplication) (context.getApplicationContext())).getMenuRedPoint();
        if (number != null) {
            // The null check must come first, since comparing a missing Integer with 0 would unbox
            // null and throw.
            if (number.get(menuItem.getTitle()) != null && number.get(menuItem.getTitle()) > 0) {
                cell.badgeView.show(false);
            } else {
                cell.badgeView.hide(false);
            }
        } else {
            cell.badgeView.hide(false);
        }
        return convertView;
    }

    /**
     * Converts with the display density and truncates toward zero; at density 1.5, 8 dp gives 12
     * px and 4 dp gives 6 px.
     */
    private int dipToPixels(int dipValue) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
        return (int) px;
    }


    private class Cell {
        TextView title;
        ImageView image;
        BadgeView badgeView;
    }

}
