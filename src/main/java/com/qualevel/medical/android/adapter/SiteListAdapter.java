/*
 * Binds sites to rows showing the site name and id, and highlights the row of the site currently
 * selected in global state. Row widgets are cached in a ViewHolder stored as the view's tag and
 * reused when rows are recycled. The highlight is recomputed from GlobalVariables.currentSite on
 * each bind, so it follows that state whenever rows are redrawn. The owner controls the load-more
 * button on the last row through setGotFullList.
 */
package com.qualevel.medical.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.bean.SiteVO;
import com.qualevel.medical.android.util.GlobalVariables;

import java.util.List;

public class SiteListAdapter extends ArrayAdapter<SiteVO> {
	private List<SiteVO> list = null; // the whole list
	private Activity mActivity;

	private int rowResourceId;

	/**
	 * This is false until set. When true, the last row shows the load-more button.
	 */
	private boolean gotFullList;

	public SiteListAdapter(Activity context, int rowResourceId, List<SiteVO> siteList) {
		super(context, rowResourceId, siteList);
		this.rowResourceId = rowResourceId; // layout resource id
		this.list = siteList; // the whole site list
		this.mActivity = context;
	}

	@Override
	public SiteVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		// Only a new row is inflated and has its child views cached; a recycled row reuses its
		// ViewHolder tag.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(rowResourceId, null);

			ViewHolder vh = new ViewHolder();
			vh.line1 = (TextView) view.findViewById(R.id.tvTitle);
			vh.line2 = (TextView) view.findViewById(R.id.tvDesc);
			vh.btnLoadMore = (Button) view.findViewById(R.id.btnLoadMore);
			view.setTag(vh);
		}
		final SiteVO site = this.getItem(position);

		TextView tvTitle = ((ViewHolder) view.getTag()).line1;
		tvTitle.setText(site == null ? "" : site.getName());

		// If the TextView's text no longer equals the name after being set, the name loses its
		// last three characters and gains an ellipsis; for example, "Riverside" becomes
		// "Rivers...".
		if (site != null && !tvTitle.getText().toString().equals(site.getName())) {
			Log.d("Text", tvTitle.getText().toString());

			tvTitle.setText(site.getName().substring(0, site.getName().length() - 3) + "...");
		}

		TextView tvDesc = ((ViewHolder) view.getTag()).line2;
		tvDesc.setText(site == null ? "" : site.getID());

		// Selection state, background and text colour are set in every branch so a recycled row
		// does not keep another site's highlight. Sites match on row id, ignoring case.
		if (GlobalVariables.currentSite != null) {
			if (site.getSiteRowId().equalsIgnoreCase(GlobalVariables.currentSite.getSiteRowId())) {
				view.findViewById(R.id.llText).setSelected(true);
				view.findViewById(R.id.llText).setBackgroundColor(mActivity.getResources().getColor(R.color.light_grey));
				tvTitle.setTextColor(mActivity.getResources().getColor(R.color.selected_text_color));

			} else {
				view.findViewById(R.id.llText).setSelected(false);
				view.findViewById(R.id.llText).setBackgroundColor(Color.TRANSPARENT);
				tvTitle.setTextColor(mActivity.getResources().getColor(R.color.list_row_text));

			}
		} else {
			view.findViewById(R.id.llText).setSelected(false);
			view.findViewById(R.id.llText).setBackgroundColor(Color.TRANSPARENT);
			tvTitle.setTextColor(mActivity.getResources().getColor(R.color.list_row_text));
		}

		// The position tag lets a click handler on this area find the site in the list.
		view.findViewById(R.id.llText).setTag(position);
		// Only the last position shows the button, and only when gotFullList is true. Other rows
		// use GONE so the button takes no space.
		if (position == list.size() - 1 && gotFullList) {
			((ViewHolder) view.getTag()).btnLoadMore.setVisibility(View.VISIBLE);
		} else
			((ViewHolder) view.getTag()).btnLoadMore.setVisibility(View.GONE);
		return view;
	}

	private static class ViewHolder {
		TextView line1;
		TextView line2;
		Button btnLoadMore;
	}

	public boolean isGotFullList() {
		return gotFullList;
	}

	public void setGotFullList(boolean gotFullList) {
		this.gotFullList = gotFullList;
	}
}
