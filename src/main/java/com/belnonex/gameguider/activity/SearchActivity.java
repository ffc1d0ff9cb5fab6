/*
 * Search page where typed text, a tapped hot keyword or a tapped history entry each opens
 * SearchResultActivity with a "keyword" extra and records the term through DBProvider. Hot
 * keywords are requested once through DataProvider in initData. They arrive through the
 * handleAction callbacks, which spin a refresh icon while loading and append the results to the
 * list adapter. Search history is kept in searchList, reloaded from the database in every onResume
 * and drawn by initHistroy as rows in a header above the hot-keyword list, so returning from a
 * results page shows the term just recorded.
 */
package com.belnonex.gameguider.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.adapter.SearchHistroyAdapter;
import com.belnonex.gameguider.model.SearchKeyWord;
import com.belnonex.gameguider.provider.DBProvider;
import com.belnonex.gameguider.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

@SuppressLint("ResourceAsColor")
public class SearchActivity extends BaseActivity{
	private EditText searchEditText;
	private ListView listView;
	private ImageView editCancleImageView;
	private TextView cancleTextView;
	/**
	 * Hot keywords shown by the adapter, which is built on this same list, so changes appear after
	 * notifyDataSetChanged.
	 */
	private List<SearchKeyWord> list=new ArrayList<SearchKeyWord>();
	private SearchHistroyAdapter adapter;
	private DBProvider dbProvider;
	/**
	 * History terms from the database; replaced whole in onResume and emptied when the user
	 * deletes the history.
	 */
	private List<String> searchList=new ArrayList<String>();
	private LinearLayout searchHistroyLayout;
	private ImageView deleHstImageView;
	private ImageView hotKeyRefImageView;
	private DataProvider provider;
	private View headView;
	private RelativeLayout searchHistroyRelativeLayout;
	private RelativeLayout searchHotRelativeLayout;
	private Animation animation;
	
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_search);
		setTitelBar(R.layout.titlebar_search);
		setFrontStatuColor(R.color.titlebar_back_two_primary);
		searchEditText=(EditText) findViewById(R.id.edit_activity_search);
		listView=(ListView) findViewById(R.id.listview_act_search);
		editCancleImageView=(ImageView) findViewById(R.id.image_act_search_cancle);
		cancleTextView=(TextView) findViewById(R.id.text_act_search_cancle);
		headView=LayoutInflater.from(this).inflate(R.layout.header_act_search, null);
		searchHistroyLayout=(LinearLayout)headView.findViewById(R.id.linear_act_search_histroy);
		searchHistroyRelativeLayout=(RelativeLayout)headView.findViewById(R.id.relative_act_search_histroy);
		searchHotRelativeLayout=(RelativeLayout)headView.findViewById(R.id.relative_act_hotsearch);
		deleHstImageView=(ImageView)headView.findViewById(R.id.image_act_search_histroysearch_dele);
		hotKeyRefImageView=(ImageView) headView.findViewById(R.id.image_act_search_hotsearch_refresh);
		// The header takes list position 0 and shifts every keyword row down by one, which is why
		// the item click reads through parent.getAdapter() rather than the list directly.
		listView.addHeaderView(headView);
	}

	@Override
	public void initData() {
		dbProvider=DBProvider.getinstance(this);
		provider=new DataProvider(this, this);
		adapter=new SearchHistroyAdapter(this, list);
		animation=AnimationUtils.loadAnimation(this, R.anim.rotate);
		provider.getHotSearchKey();
	}

	@Override
	public void fillView() {
		listView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Input that is only whitespace trims to empty and starts no search and adds no
				// history entry.
				String searchCnt=searchEditText.getText().toString().trim();
				if(!searchCnt.equals("")){
					Intent intent=new Intent(SearchActivity.this, SearchResultActivity.class);
					intent.putExtra("keyword", searchCnt);
					startActivity(intent);
					dbProvider.addSearchHistoryContent(searchCnt);
				}
				// Returning false leaves the editor action unconsumed, so its default handling
				// still runs.
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A header added with addHeaderView(View) carries null data, so a tap on the
				// header returns null here and is ignored.
				final SearchKeyWord keyWord=(SearchKeyWord) parent.getAdapter().getItem(position);
				if(keyWord!=null){
					Intent intent=new Intent(SearchActivity.this, SearchResultActivity.class);
					intent.putExtra("keyword", keyWord.getTerm());
					startActivity(intent);
					dbProvider.addSearchHistoryContent(keyWord.getTerm());
				}
			}
		});
		deleHstImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database and the in-memory list are both cleared before redrawing, so
				// initHistroy finds an empty list and hides the history section.
				dbProvider.deleteAllSearchHistoryContent();
				searchList.clear();
				initHistroy();
			}
		});
		
		cancleTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		editCancleImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the box holds text, so it also hides again
				// after it empties the box.
				if(s.length()==0){
					editCancleImageView.setVisibility(View.GONE);
				}else{
					editCancleImageView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void handleActionStart(String actionName, Object object) {
		super.handleActionStart(actionName, object);
		// Only the hot-keyword request is handled here; other action names go to the base class
		// alone.
		if(actionName.equals("getHotSearchKey")){
			hotKeyRefImageView.setVisibility(View.VISIBLE);
			hotKeyRefImageView.startAnimation(animation);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if(actionName.equals("getHotSearchKey")){
			List<SearchKeyWord> searchKeyWords=(List<SearchKeyWord>) object;
			// Results are appended rather than replacing old ones; the only fetch is made in
			// initData.
			list.addAll(searchKeyWords);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if(actionName.equals("getHotSearchKey")){
			// Runs whether the request succeeded or failed, so the icon always stops.
			hotKeyRefImageView.clearAnimation();
			hotKeyRefImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the history rows from searchList. All old rows are removed first so that repeated
	 * calls don't stack duplicates. An empty list hides the whole section, title row included.
	 * Each term adds one cell and one divider, so three terms add six child views.
	 */
	private void initHistroy(){
		searchHistroyLayout.removeAllViews();
		if(searchList.isEmpty()){
			searchHistroyRelativeLayout.setVisibility(View.GONE);
		}else{
			searchHistroyRelativeLayout.setVisibility(View.VISIBLE);
			for(final String string:searchList){
				View view=LayoutInflater.from(this).inflate(R.layout.cell_search, null);
				TextView textView=(TextView)view.findViewById(R.id.text_cell_search);
				textView.setText(string);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unlike a typed search, this path records the term before the results
						// page starts.
						dbProvider.addSearchHistoryContent(string);
						Intent intent=new Intent(SearchActivity.this, SearchResultActivity.class);
						intent.putExtra("keyword", string);
						startActivity(intent);
					}
				});
				// one-pixel divider below each history entry
				TextView line=new TextView(this);
				line.setBackgroundColor(Color.parseColor("#DDDDDD"));
				ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				line.setLayoutParams(layoutParams);
				searchHistroyLayout.addView(view);
				searchHistroyLayout.addView(line);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on first show and on every return, so the rows include terms recorded by earlier
		// searches.
		searchList.clear();
		searchList=dbProvider.getAllSearchHistory("");
		initHistroy();
	}
	
}
