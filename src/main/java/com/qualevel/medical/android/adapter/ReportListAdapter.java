/*
 * Binds reports to rows showing patient name, received date and status. Each row has icons for
 * notes, for an abnormal or critical result and for unread state, and the last row can show a
 * load-more button. Row widgets are cached in a ViewHolder stored under the R.id.tvTitle tag key,
 * which leaves the view's plain tag unused. Taps on a row and on the load-more button both go to
 * the fragment, which must implement View.OnClickListener. The row carries its position as its tag
 * so the fragment can find the report. The owner turns the load-more button on through
 * setGotFullList.
 */
package com.qualevel.medical.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.bean.ReportVO;
import com.qualevel.medical.android.util.ParentActivityUtility;

import java.util.List;

public class ReportListAdapter extends ArrayAdapter<ReportVO> {
	private List<ReportVO> list = null; // the whole list
	private int rowResourceId;
	private Fragment fragment;

	/**
	 * This is false from the constructor on. When true, the last row shows the load-more button.
	 */
	private boolean gotFullList;

	public ReportListAdapter(Context context, Fragment fragment, int rowResourceId, List<ReportVO> reportList) {
		super(context, rowResourceId, reportList);
		this.rowResourceId = rowResourceId; // layout resource id
		this.list = reportList; // report list
		setGotFullList(false);
		this.fragment = fragment;

	}

	@Override
	public ReportVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		// A recycled row keeps its ViewHolder under the keyed tag, so inflation and view lookups
		// happen only for new rows.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(rowResourceId, null);

			ViewHolder vh = new ViewHolder();
			vh.line1 = (TextView) view.findViewById(R.id.tvTitle);
			vh.line2 = (TextView) view.findViewById(R.id.tvDesc);
			vh.line3 = (TextView) view.findViewById(R.id.tvStatus);
			vh.imageRight = (ImageView) view.findViewById(R.id.imgRight);
			vh.imageLeft = (ImageView) view.findViewById(R.id.imgLeft);
			vh.imageRightHasNotes = (ImageView) view.findViewById(R.id.imgRightNotes);
			vh.btnLoadMore = (Button) view.findViewById(R.id.btnLoadMore);

			// Applies the header title treatment once at inflation; getView applies it again to
			// the title on every bind.
			ParentActivityUtility.setHeaderTitle(vh.line1);

			view.setTag(R.id.tvTitle, vh);

		}
		final ReportVO report = this.getItem(position);

		TextView tvTitle = ((ViewHolder) view.getTag(R.id.tvTitle)).line1;
		tvTitle.setText(report == null ? "" : report.getReportPatientName());
		ParentActivityUtility.setHeaderTitle((TextView) view.findViewById(R.id.tvTitle));

		TextView tvDesc = ((ViewHolder) view.getTag(R.id.tvTitle)).line2;
		tvDesc.setText(report == null ? "" : report.getReceivedDateTime());

		TextView tvStatus = ((ViewHolder) view.getTag(R.id.tvTitle)).line3;
		tvStatus.setText(report == null ? "" : report.getStatus());

		// Every branch sets visibility explicitly, because a recycled row may still show the icons
		// of the report it held before.
		if (report.getHasNotes()) {
			ImageView imageRight = ((ViewHolder) view.getTag(R.id.tvTitle)).imageRightHasNotes;
			imageRight.setVisibility(View.VISIBLE);
			imageRight.setImageResource(R.drawable.has_note_con);
		}
		else
			view.findViewById(R.id.imgRightNotes).setVisibility(View.INVISIBLE);

		ImageView imageRight = ((ViewHolder) view.getTag(R.id.tvTitle)).imageRight;
		// The value is compared ignoring case: "critical" shows the critical icon, "ABNORMAL"
		// shows the abnormal icon, and any other value hides the icon.
		if (report.getAbnormal().equalsIgnoreCase("Abnormal")) {
			imageRight.setVisibility(View.VISIBLE);
			imageRight.setImageResource(R.drawable.abnormal_icon);
		} else if (report.getAbnormal().equalsIgnoreCase("Critical")) {
			imageRight.setVisibility(View.VISIBLE);
			imageRight.setImageResource(R.drawable.critical_icon);
		} else
			view.findViewById(R.id.imgRight).setVisibility(View.INVISIBLE);

		ImageView imageLeft = ((ViewHolder) view.getTag(R.id.tvTitle)).imageLeft;
		if (report.getUnreadByMe()) {
			imageLeft.setVisibility(View.VISIBLE);
			imageLeft.setImageResource(R.drawable.unread_icon);
		} else
			imageLeft.setVisibility(View.INVISIBLE);

		Button btnLoadMore = ((ViewHolder) view.getTag(R.id.tvTitle)).btnLoadMore;
		// The listener is attached on every bind, but the button is visible only on the last row
		// when gotFullList is true; with 20 reports, that is position 19.
		btnLoadMore.setOnClickListener((View.OnClickListener) fragment);

		if (position == list.size() - 1 && gotFullList) {
			btnLoadMore.setVisibility(View.VISIBLE);
		} else
			btnLoadMore.setVisibility(View.GONE);

		// The row is tagged with its Integer position rather than the report, so the fragment
		// finds the report by list order.
		view.findViewById(R.id.rlReportRow).setTag(position);
		view.findViewById(R.id.rlReportRow).setOnClickListener((View.OnClickListener) fragment);

		return view;
	}

	/**
	 * Being static, this holds no reference to the adapter and holds one row's cached views.
	 */
	private static class ViewHolder {
		TextView line1;
		TextView line2;
		TextView line3;
		ImageView imageRight;
		ImageView imageLeft;
		ImageView imageRightHasNotes;
		Button btnLoadMore;
	}

	public boolean isGotFullList() {
		return gotFullList;
	}

	public void setGotFullList(boolean gotFullList) {
		this.gotFullList = gotFullList;
	}

}
