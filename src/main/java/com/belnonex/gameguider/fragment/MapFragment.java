/*
 * Builds a picture screen through the ViewInit steps. The views are found first; then a
 * DataProvider with this fragment as its handler does the network work, and two adapters wrap
 * lists that the fragment owns and refills in place. fillCacheData asks for the default category.
 * Each answer reaches handleActionSuccess, which replaces the category strip when the answer
 * brings categories, and replaces the grid unless the answer belongs to a category no longer
 * selected. Strip taps request another category; grid taps open one picture in the pager screen.
 */
package com.belnonex.gameguider.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.SearchActivity;
import com.belnonex.gameguider.activity.TouchViewPagerActivity;
import com.belnonex.gameguider.adapter.CondationHListviewAdapter;
import com.belnonex.gameguider.adapter.MapGridViewAdapter;
import com.belnonex.gameguider.model.Gallery;
import com.belnonex.gameguider.model.GalleryList;
import com.belnonex.gameguider.model.Gallerycategory;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

/**
 * 图鉴: a category strip above a three-column grid of the chosen category's pictures. A tap on a
 * picture opens it full screen.
 */
public class MapFragment extends BaseFragment {

	private View statubar;
	private ImageView navigationDrawImageView;
	private ImageView searchImageView;
	private TextView titleTextView;
	private HorizontalListView hListView;
	private GridView gridView;

	/**
	 * Created with this fragment as its handler, so results come back through handleActionSuccess
	 * under their action name.
	 */
	private DataProvider provider;
	/** Category of the last request; "" until one is picked. */
	private String cid = "";

	/**
	 * This list is refilled in place with clear and addAll, never reassigned, and then
	 * notifyDataSetChanged is called.
	 */
	private List<Gallerycategory> categories = new ArrayList<Gallerycategory>();
	private CondationHListviewAdapter hListviewAdapter;

	private List<Gallery> galleries = new ArrayList<Gallery>();
	private MapGridViewAdapter gridViewAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, container, false);
	}

	@Override
	public void initViewFromXML() {
		statubar = getView().findViewById(R.id.statubar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//如果SDK大于等于19，需要加上一个透明栏的高度
			statubar.setVisibility(View.VISIBLE);
		}
		navigationDrawImageView = (ImageView) getView().findViewById(R.id.navigation_draw);
		searchImageView = (ImageView) getView().findViewById(R.id.titlebar_search);
		titleTextView = (TextView) getView().findViewById(R.id.titlebar_title);
		hListView = (HorizontalListView) getView().findViewById(R.id.HListview_fragment_map_category);
		gridView = (GridView) getView().findViewById(R.id.gridview_fragment_map);
	}

	@Override
	public void initData() {
		provider = new DataProvider(mActivity, this);
		hListviewAdapter = new CondationHListviewAdapter(mActivity, categories);
		gridViewAdapter = new MapGridViewAdapter(mActivity, galleries);
	}

	@Override
	public void fillView() {
		hListView.setAdapter(hListviewAdapter);
		gridView.setAdapter(gridViewAdapter);
	}

	@Override
	protected void fillCacheData() {
		super.fillCacheData();
		// "" asks for the first category; the answer also brings the category list.
		provider.getGalleryList("");
	}

	@Override
	public void initListener() {
		navigationDrawImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).openPane();
			}
		});
		searchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, SearchActivity.class));
			}
		});
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected category does nothing, so no duplicate reload.
				if (hListviewAdapter.getSelect() == position) {
					return;
				}
				Object item = parent.getAdapter().getItem(position);
				if (item != null) {
					Gallerycategory category = (Gallerycategory) item;
					// cid is set before the request so that handleActionSuccess can discard
					// answers for the previous category.
					cid = category.getId();
					provider.getGalleryList(cid);
					// Selection and title change at tap time; the grid keeps the old pictures
					// until the answer arrives.
					hListviewAdapter.setSelect(position);
					hListviewAdapter.notifyDataSetChanged();
					titleTextView.setText(category.getName());
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items without a picture source are ignored instead of opening an empty pager.
				Gallery gallery = (Gallery) parent.getAdapter().getItem(position);
				if (gallery == null || gallery.getPicsrc() == null) {
					return;
				}
				// The pager gets a one-item list at index 0, so only this picture is shown, not
				// the rest of the category.
				ArrayList<String> imageUrlList = new ArrayList<String>();
				imageUrlList.add(gallery.getPicsrc().getOrigUrl());
				Intent intent = new Intent(mActivity, TouchViewPagerActivity.class);
				intent.putExtra("imageUrlList", imageUrlList);
				intent.putExtra("index", 0);
				startActivity(intent);
			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// Only the gallery call is handled here; any other action name is left to the superclass.
		if (actionName.equals("getGalleryList")) {
			GalleryList galleryList = (GalleryList) object;
			// Categories are replaced only when the answer has some; the first answer selects the
			// first one, which is the category "" stands for.
			if (galleryList.getCategory() != null && !galleryList.getCategory().isEmpty()) {
				categories.clear();
				categories.addAll(galleryList.getCategory());
				// A valid selection is kept across answers; a missing or out-of-range one, such as
				// -1, or 5 with 3 categories, falls back to the first.
				if (hListviewAdapter.getSelect() < 0 || hListviewAdapter.getSelect() >= categories.size()) {
					hListviewAdapter.setSelect(0);
				}
				hListviewAdapter.notifyDataSetChanged();
			}
			List<Gallery> result = galleryList.getGallery();
			// An answer for a category picked earlier can arrive after a later one; it is skipped.
			if (result != null && !result.isEmpty() && !cid.equals("") && result.get(0).getCid() != null
					&& !result.get(0).getCid().equals(cid)) {
				return;
			}
			// Also reached for empty results, so a category with no pictures clears the grid;
			// before any category is picked, every answer is accepted.
			galleries.clear();
			if (result != null) {
				galleries.addAll(result);
			}
			gridViewAdapter.notifyDataSetChanged();
		}
	}
}
