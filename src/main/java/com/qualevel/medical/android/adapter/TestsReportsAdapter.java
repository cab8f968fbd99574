/*
 * Feeds an ExpandableListView from a map whose keys are test groups and whose values are each
 * group's result rows. Group and child positions are found by turning the map's key set into an
 * array on each call, so the n-th group is the n-th key in the map's iteration order.
 * getChildrenCount, getGroupView and getChildView all rely on that order staying the same between
 * calls. Group rows show name, code, status, an expand indicator and flag and note icons, and pass
 * taps on their text area to the hosting fragment. Child rows show each result's value, units,
 * range and icons.
 */
package com.qualevel.medical.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.bean.TestLResultListReportVO;
import com.qualevel.medical.android.bean.TestListReportVO;

import java.util.List;
import java.util.Map;

public class TestsReportsAdapter extends BaseExpandableListAdapter {

	 
    /**
     * Used only to get the LayoutInflater that builds group and child rows.
     */
    Activity context;
    /**
     * May be null, in which case the list reports no groups. Each key's list must be non-null,
     * because its size() is read without a check.
     */
    Map<TestListReportVO, List<TestLResultListReportVO>> testListMap;
    /**
     * Must implement View.OnClickListener. getGroupView casts it and installs it on each group's
     * text area, so any other fragment throws ClassCastException when a group is drawn.
     */
    Fragment fragment;
 
    public TestsReportsAdapter(Activity context, Fragment fragment, Map<TestListReportVO, List<TestLResultListReportVO>> testListMap) {
        this.context = context;
        this.testListMap = testListMap;
        this.fragment = fragment;
    }

	@Override
	public int getGroupCount() {
		
		// A null map gives zero groups, so the list never asks for group or child views.
		return (testListMap != null) ? testListMap.size() : 0 ;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if( testListMap != null){
			// Rebuilds the key array on each call. Index groupPosition names the same key as in
			// getGroupView only while the map is unchanged. An empty result list leaves count at
			// 0, so that group has nothing to expand.
			Object[] testListGroupArray = testListMap.keySet().toArray();
			TestListReportVO test = (TestListReportVO)testListGroupArray[groupPosition];
			if( testListMap.get( test ).size() > 0 ){
				count = testListMap.get( test ).size();
				
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return 0;
	}

	/**
	 * getGroupId and getChildId return 0 for every row, so ids carry no identity, and the list is
	 * told not to rely on them.
	 */
	@Override
	public boolean hasStableIds() {
		
		return false;
	}

	/**
	 * Caches the group row's subviews. It is stored as the row's tag so that a recycled row skips
	 * the findViewById lookups.
	 */
	static class GroupViewHolder{
		TextView groupCode ;
		TextView groupStatus ;
		CheckedTextView groupImg ;
		TextView groupName ;
		ImageView imgAbnormal ;
		ImageView imgNotes ;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		 GroupViewHolder gHolder;
        // A fresh row is inflated and its holder built only when the list offers no recycled view.
        // Otherwise the holder is read back from the tag set below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root's layout_* attributes in the layout file are not
            // applied.
            convertView = infalInflater.inflate(R.layout.expandable_list_group, null);
            
            gHolder = new GroupViewHolder();
            gHolder.groupCode = (TextView)  convertView.findViewById(R.id.tvCode);
            gHolder.groupStatus = (TextView)  convertView.findViewById(R.id.tvStatus);
            gHolder.groupImg = (CheckedTextView) convertView.findViewById(R.id.test);
            gHolder.groupName = (TextView) convertView.findViewById(R.id.test2);
            gHolder.imgAbnormal = (ImageView) convertView.findViewById(R.id.imgAbnormal);
            gHolder.imgNotes = (ImageView) convertView.findViewById(R.id.imgRightNotes);
            convertView.setTag(gHolder);
        } else {

        	gHolder  =   (GroupViewHolder) convertView.getTag();
        }
        // Not null-checked here, because this method is reached only after getGroupCount returned
        // a positive count, which needs a non-null map.
        Object[] testListGroupArray = testListMap.keySet().toArray();
        final TestListReportVO test = ( TestListReportVO)testListGroupArray[groupPosition];
       
        // Set vals
         gHolder.groupName.setText(test.getTestName());
         gHolder.groupCode.setText( test.getTestCode() );
         // The label is HTML so that only it is bold. For a status of Final, the row reads
         // "Status: Final" with "Status:" in bold.
         String mystring = "<b>Status: </b>";  
         gHolder.groupStatus.setText( Html.fromHtml(mystring+ test.getTestStatus())  );
         // The indicator's checked state follows isExpanded, so it flips each time the group opens
         // or closes.
         gHolder.groupImg.setChecked(isExpanded);
        // The indicator shows only for groups with results. INVISIBLE keeps its space, so text
        // lines up across rows.
        if( testListMap.get(test).size() > 0 ){
        	gHolder.groupImg.setVisibility(View.VISIBLE);
        }else{
        	gHolder.groupImg.setVisibility(View.INVISIBLE);
        }
        
        // Set visible first because a recycled row may have been hidden for an earlier group. The
        // match ignores case, so "ABNORMAL" also matches. A null flag would throw here.
        gHolder.imgAbnormal.setVisibility(View.VISIBLE);
        if( test.getTestHasAbnormal().equalsIgnoreCase("Abnormal") ){
             gHolder.imgAbnormal.setImageResource(R.drawable.abnormal_icon);
        }else if( test.getTestHasAbnormal().equalsIgnoreCase("Critical")){
        	gHolder.imgAbnormal.setImageResource(R.drawable.critical_icon);
        }else{
        	gHolder.imgAbnormal.setVisibility(View.INVISIBLE);
        }
        
        // The note icon is set on both branches because holder views are reused across groups.
        if( test.getTestHasNote() ){
        	gHolder.imgNotes.setVisibility(View.VISIBLE);
        	gHolder.imgNotes.setImageResource(R.drawable.has_note_con);
        }else{
        	gHolder.imgNotes.setVisibility(View.INVISIBLE);
        }
        
        // The tag carries the group position so the fragment's onClick can tell which group was
        // tapped. It is reset on each bind because recycled rows move between positions.
        convertView.findViewById( R.id.llGroupText ).setTag( groupPosition );
        convertView.findViewById( R.id.llGroupText ).setOnClickListener( (View.OnClickListener) fragment);
        return convertView;
		
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Child rows keep no holder, so the six lookups below run on every bind.
		if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_row, null);
        }
        TextView testName = (TextView)  convertView.findViewById(R.id.testName);
        TextView testCode = (TextView)  convertView.findViewById(R.id.testCode);
        TextView testVal = (TextView)  convertView.findViewById(R.id.testValUnits);
        TextView testRef = (TextView)  convertView.findViewById(R.id.testRange);
        ImageView imgAbnormal = (ImageView)convertView.findViewById(R.id.imgAbnormal);
        ImageView imgNotes = (ImageView)convertView.findViewById(R.id.imgRightNotes);
        
        
        // Same key lookup as getGroupView; the child list of that key is indexed by childPosition.
        Object[] testListGroupArray = testListMap.keySet().toArray();
        final TestListReportVO test = ( TestListReportVO)testListGroupArray[groupPosition];
       
        //Set vals if they have Child items
        if( testListMap.get(test).size() > 0 ){  

            // Reference range gets the same bold-label treatment as the group status.
            testName.setText(testListMap.get(test).get(childPosition).getTestResultName() );
        	testCode.setText( testListMap.get(test).get(childPosition).getTestResultCode() );
        	testRef.setText( Html.fromHtml(  "<b>Ref Rng: </b>" +testListMap.get(test).get(childPosition).getTestResultReferenceRange()) );
        	
        	// Made visible first, then removed with GONE in the normal case. Unlike the group
        	// row's INVISIBLE, GONE frees the icon's space.
        	imgAbnormal.setVisibility( View.VISIBLE );
        	String myString; 
        	
            if (testListMap.get(test).get(childPosition).getTestResultAbnormal().equalsIgnoreCase("Abnormal")) {
               // Value in strong and units in small, wrapped in a font color. For value 5.2 and
               // units mg/dL, this shows "5.2 " followed by a smaller "mg/dL", both colored, with
               // the abnormal icon.
               myString="<b> <font color=\"#B6983B\">  <strong>"+testListMap.get(test).get(childPosition).getTestResultValue() + " </strong><b><small>"+testListMap.get(test).get(childPosition).getTestResultUnits() +"</small></font> ";
                imgAbnormal.setImageResource(R.drawable.abnormal_icon);
            } 
           else if (testListMap.get(test).get(childPosition).getTestResultAbnormal().equalsIgnoreCase( "Critical" )) {
                // Same layout as the abnormal branch, but with a different font color and the
                // critical icon.
                myString="<b><font color=\"#983C3F\">  <strong>"+testListMap.get(test).get(childPosition).getTestResultValue() + " </strong><small>"+testListMap.get(test).get(childPosition).getTestResultUnits() +"</small></font></b>";
                   imgAbnormal.setImageResource(R.drawable.critical_icon);
            }else{
            	// Any other flag value, including empty, shows the value bold and the units small
            	// with no color, and removes the icon.
            	myString="<b> <strong>"+testListMap.get(test).get(childPosition).getTestResultValue() + " </strong></b><small>"+testListMap.get(test).get(childPosition).getTestResultUnits() +"</small> ";
            	imgAbnormal.setVisibility( View.GONE );
            }
            
             
            testVal.setText( Html.fromHtml(myString) );   
            
            
            // The note icon is set on both branches since the row may be a recycled one.
            if (testListMap.get(test).get(childPosition).getTestResultHasNote() ) {
            	imgNotes.setVisibility(View.VISIBLE);
            	imgNotes.setImageResource(R.drawable.has_note_con);
            } else {
            	imgNotes.setVisibility(View.INVISIBLE);
            }
        }
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		// Lets taps on result rows reach any child click listener set on the list.
		return true;
	}
	
}
