/*
 * Binds a list of ordering physicians to rows. Each row shows the physician's name, a check mark
 * on the physician currently chosen, and a load-more button on the last row. A null entry in the
 * list stands for the "All Physicians" row. The chosen physician is read from shared global state
 * each time a row is bound, so the marks follow that state whenever rows are redrawn. Row taps go
 * to the listener passed in, and the row carries its entry as the view's tag.
 */
package com.qualevel.medical.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.bean.OrderingPhysicianVO;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.util.GlobalVariables;

import java.util.List;

public class OrderingPhysicianAdapter extends ArrayAdapter<OrderingPhysicianVO> {
	private int mRowResourceId;
	private Activity mActivity;
	private List<OrderingPhysicianVO> list; // the whole physician list

	/**
	 * When true, the last row shows its load-more button. It is false until the owner calls
	 * setGotFullList.
	 */
	private boolean gotFullList;

	/**
	 * Chooses where getView reads the selected physician from: the ordering physician saved for
	 * the current site, or the current filtering physician.
	 */
	private boolean isFromSettings;

	private View.OnClickListener btnClickListener;

	public OrderingPhysicianAdapter(Activity context, int rowResourceId, List<OrderingPhysicianVO> physicianList,
			View.OnClickListener orderingPhysicianClickListener, boolean isFromSettings) {
		super(context, rowResourceId, physicianList);
		this.mRowResourceId = rowResourceId; // layout resource id
		this.list = physicianList; // the whole physician list
		this.btnClickListener = orderingPhysicianClickListener;
		this.isFromSettings = isFromSettings;
		mActivity = context;
	}

	@Override
	public int getCount() {
		// Returns the backing list's size, so an empty list gives 0.
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public OrderingPhysicianVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		OrderingPhysicianVO vo = getItem(position);
		final ViewHolder vh;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(mRowResourceId, null);

			vh = new ViewHolder();
			vh.upinNumber = (TextView) view.findViewById(R.id.upinNumber);
			vh.fullName = (TextView) view.findViewById(R.id.fullName);
			vh.btnSelected = (ImageView) view.findViewById(R.id.btnSelected);
			vh.btnLoadMore = (Button) view.findViewById(R.id.btnLoadMore);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// A null entry renders as the localized All Physicians label instead of a physician name.
		vh.fullName.setText(vo == null ? mActivity.getString(R.string.all_physicians) : vo.getPhysicicanVO()
				.getLine1());

		PhysicianVO currentPhysician;
		if (isFromSettings)
			currentPhysician = GlobalVariables.getOrderingPhyscian(mActivity,
					GlobalVariables.currentSite.getSiteRowId());
		else
			currentPhysician = GlobalVariables.currentFilteringPhysician;

		if (vo != null) {
			// A named row is marked only when its row id equals the selected physician's. With no
			// selection, no named row is marked.
			if (currentPhysician != null && vo.getRowId().equals(currentPhysician.getRowId()))
				vh.btnSelected.setVisibility(View.VISIBLE);
			else
				vh.btnSelected.setVisibility(View.INVISIBLE);

		} else {

			// set 'All Physicians' selected if all physician row id is ""
			if (currentPhysician != null) {
				// Besides the empty row id case, the All Physicians row is also marked when no
				// physician is selected at all.
				if (!currentPhysician.getRowId().equalsIgnoreCase(""))
					vh.btnSelected.setVisibility(View.INVISIBLE);
				else
					vh.btnSelected.setVisibility(View.VISIBLE);
			} else
				vh.btnSelected.setVisibility(View.VISIBLE);

		}
		// With 5 entries and gotFullList true, only position 4 shows the button. Every other row
		// hides it with GONE so it takes no space.
		if (position == list.size() - 1 && gotFullList) {
			vh.btnLoadMore.setVisibility(View.VISIBLE);
		} else
			vh.btnLoadMore.setVisibility(View.GONE);

		// The tag carries the entry, or null for All Physicians, so the shared listener can tell
		// which row was tapped.
		view.findViewById(R.id.llRow).setTag(vo);
		view.findViewById(R.id.llRow).setOnClickListener(btnClickListener);

		return view;
	}

	/**
	 * Holds the child views of one row, found once at inflation and stored as the row view's tag.
	 */
	public class ViewHolder {
		TextView upinNumber;
		TextView fullName;
		ImageView btnSelected;
		Button btnLoadMore;
	}

	public boolean isGotFullList() {
		return gotFullList;
	}

	public void setGotFullList(boolean gotFullList) {
		this.gotFullList = gotFullList;
	}
}
