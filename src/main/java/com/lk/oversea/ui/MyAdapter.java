/*
 * Shared adapter for the saved-account list. The caller supplies the history list and the current
 * account name. Each row shows a username, and the marker image is visible only on the row whose
 * name equals the current account. The first context passed in is kept until destory clears the
 * instance.
 */
package com.lk.oversea.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.oversea.db.UserHistory;
import com.lk.oversea.utils.LKUtils;

import java.util.List;

public class MyAdapter extends BaseAdapter{
	private static MyAdapter mInstance = null;
	Context mContext;
	String mCurrentAccount;
	List<UserHistory> mUserHistories = null;
	private MyAdapter(Context context){
		mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the adapter built with the first one.
	 */
	public static MyAdapter getInstance(Context context){
		if (mInstance == null){
			mInstance = new MyAdapter(context);
		}
		return mInstance;
	}

	public void setCurrentAccount(String currentAccount){
		mCurrentAccount = currentAccount;
	}

	public void setListHistory(List<UserHistory> userHistories){
		mUserHistories = userHistories;
	}

	@Override
	public int getCount() {
		// setListHistory must run before the list view asks for the count.
		return mUserHistories.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from mUserHistories, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row carries its ViewHolder in its tag, which saves repeating the tag lookups
		// on each bind.
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(
					LKUtils.getResLayoutId(mContext, "lk_oversea_userlist_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = convertView
					.findViewWithTag("lk_oversea_select_account_imageview");
			viewHolder.userName = convertView
					.findViewWithTag("lk_oversea_account_textview");
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.userName.setText(mUserHistories.get(position).getUsername());
		// Compares the shown text with mCurrentAccount; a null current account matches no row.
		// Example: with current "bob", only the "bob" row shows the image.
		if (viewHolder.userName.getText().toString().equals(mCurrentAccount)) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
		}else {

			// INVISIBLE, not GONE, keeps the image's space so every row's text lines up.
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder{
		public ImageView imageView;
		public TextView userName;
	}

	/**
	 * The next getInstance builds a new adapter with whatever context it is given.
	 */
	public void destory(){
		mInstance = null;
	}

}
