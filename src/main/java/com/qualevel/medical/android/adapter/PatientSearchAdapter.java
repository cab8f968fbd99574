/*
 * Binds patient search results to rows showing name, id, gender and date of birth. Each row also
 * has icons for calling the patient, flagging unread reports and opening the patient's report
 * list. A row's widgets are cached in a ViewHolder stored as the view's tag and reused when the
 * list recycles rows. Each row's entry is attached as a tag to the phone icon, the arrow and the
 * text area, and the click handlers read it back from the tapped view rather than from the
 * position. The activity must be a BaseFragmentActivity and the fragment must implement
 * View.OnClickListener, because both are cast when rows are bound or tapped.
 */
package com.qualevel.medical.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
import com.qualevel.medical.android.bean.PatientSearchVO;
import com.qualevel.medical.android.fragments.PatientsReportListFragment;

import java.util.List;

public class PatientSearchAdapter extends ArrayAdapter<PatientSearchVO> {
	private int mRowResourceId;
	private Activity mActivity;
	/**
	 * Receives taps on a row's text area; getView casts it to View.OnClickListener.
	 */
	Fragment fragment;

	private List<PatientSearchVO> list; // the whole patient list

	public PatientSearchAdapter(Activity context, Fragment fragment, int rowResourceId, List<PatientSearchVO> patientList) {
		super(context, rowResourceId, patientList);
		this.mRowResourceId = rowResourceId; // layout resource id
		this.list = patientList; // the whole patient list
		this.mActivity = context;
		this.fragment = fragment;

	}

	@Override
	public PatientSearchVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		// Child views are looked up only for a newly inflated row, because a recycled view already
		// carries its ViewHolder.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(mRowResourceId, null);

			ViewHolder vh = new ViewHolder();
			vh.id = (TextView) view.findViewById(R.id.id);
			vh.name = (TextView) view.findViewById(R.id.name);
			vh.gender = (TextView) view.findViewById(R.id.gender);
			vh.date = (TextView) view.findViewById(R.id.date);
			vh.btnPhone = (ImageView) view.findViewById(R.id.btnPhone);
			vh.btnUnread = (ImageView) view.findViewById(R.id.leftImg);
			vh.btnArrow = (ImageView) view.findViewById(R.id.btnArrow);
			view.setTag(vh);
		}

		final PatientSearchVO bean = this.getItem(position);

		TextView tvName = ((ViewHolder) view.getTag()).name;
		tvName.setText(bean == null ? "" : bean.getName());

		TextView tvId = ((ViewHolder) view.getTag()).id;
		tvId.setText(bean == null ? "" : bean.getId());

		TextView tvGender = ((ViewHolder) view.getTag()).gender;
		tvGender.setText(bean == null ? "" : bean.getGender());

		TextView tvDate = ((ViewHolder) view.getTag()).date;
		tvDate.setText(bean == null ? "" : bean.getDateOfBirth());

		ImageView phone = ((ViewHolder) view.getTag()).btnPhone;
		// The phone icon shows only for a non-null, non-empty number. It is hidden with INVISIBLE
		// so the row keeps its layout.
		String phoneNum = bean.getPhone();
		if (phoneNum != null && !phoneNum.equals("")) {
			phone.setVisibility(View.VISIBLE);
			phone.setTag(bean);
			phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The patient comes from the tapped view's tag, and the call uses ACTION_CALL
					// with the URI formed as "tel:" followed by the stored number.
					PatientSearchVO vo = (PatientSearchVO) v.getTag();
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vo.getPhone()));
					mActivity.startActivity(callIntent);

				}
			});

		} else
			phone.setVisibility(View.INVISIBLE);

		ImageView unread = ((ViewHolder) view.getTag()).btnUnread;
		// The unread icon shows when the flag equals "Unread" in any letter case, such as
		// "UNREAD". Any other value hides it.
		if (bean.getHasReports().equalsIgnoreCase("Unread"))
			unread.setVisibility(View.VISIBLE);
		else
			unread.setVisibility(View.INVISIBLE);

		ImageView btnArrow = ((ViewHolder) view.getTag()).btnArrow;
		btnArrow.setTag(bean);
		// Opens the report list fragment for the tagged patient through the hosting activity's
		// loadFragment.
		btnArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((BaseFragmentActivity) mActivity).loadFragment(
						PatientsReportListFragment.newInstance((PatientSearchVO) v.getTag()), true);

			}
		});

		// The text area carries the patient as its tag so the fragment's click handler can tell
		// which patient was tapped.
		view.findViewById(R.id.llSearchPatientText).setClickable(true);
		view.findViewById(R.id.llSearchPatientText).setTag(bean);
		view.findViewById(R.id.llSearchPatientText).setOnClickListener((View.OnClickListener) fragment);

		return view;
	}

	/**
	 * Holds the child views of one row; btnUnread is the layout's leftImg view.
	 */
	public class ViewHolder {
		TextView id;
		TextView name;
		TextView gender;
		TextView date;
		ImageView btnUnread;
		ImageView btnPhone;
		ImageView btnArrow;
	}
}
