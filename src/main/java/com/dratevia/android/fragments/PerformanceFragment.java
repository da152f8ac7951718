package com.dratevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevia.android.R;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.activities.PerformanceChartsActivity;
import com.dratevia.android.activities.PerformanceReportActivity;

/**
 * This class manages performance charts 
 * It is subclass of  Fragment class
 */

public class PerformanceFragment extends Fragment {

	/**
	 * The root is cast to RelativeLayout, so the layout's root element must stay one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		/*	
		 	fragment_performance_layout.xml - contains a home text view and seven buttons
			btnHome		               -  navigate to home section using index 0 for that
			
			Six Buttons which contains name of test type, each opens the performance charts
						
			btnTermTestPuhsc           -  Term Test PUHSC
			btnTermTestCompetitive     -  Term Test Competitive
			btnWeeklyTestPuhsc         -  Weekly Test PUHSC
			btnWeeklyTestCompetitive   -  Weekly Test Competitive
			btnRevisionTestPuhsc       -  Revision Test PUHSC
			btnRevisionTestCompetitive -  Revision Test Competitive
			
			one Button for view performance details
			
			btnViewPerformanceReport   -  opens the performance report
				
		*/
		
		
		RelativeLayout  performanceRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_performance_layout, container, false);
		
		// Text View fore navigate to home section
		TextView btnHome = (TextView)performanceRootView.findViewById(R.id.btn_home_forresult);
		
		// These casts require the layout to declare these ids as Buttons. The home control is only
		// a TextView, which still works because the listener is a plain View.OnClickListener.
		Button btnWeeklyTestPuhsc = (Button)performanceRootView.findViewById(R.id.btn_weeklytest_puhsc);
		Button btnTermTestPuhsc = (Button)performanceRootView.findViewById(R.id.btn_termtest_puhsc);
		Button btnWeeklyTestCompetitive = (Button)performanceRootView.findViewById(R.id.btn_weeklytest_competitive);
		Button btnTermTestCompetitive = (Button)performanceRootView.findViewById(R.id.btn_termtest_competitive);
		Button btnRevisionTestPuhsc = (Button)performanceRootView.findViewById(R.id.btn_revisiontest_puhsc);
		Button btnRevisionTestCompetitive = (Button)performanceRootView.findViewById(R.id.btn_revisiontest_competitive);
		Button btnViewPerformanceReport = (Button)performanceRootView.findViewById(R.id.btn_viewperformancedetails);
		
		// set listener on buttons
		btnHome.setOnClickListener(perfBtnListener);
		btnWeeklyTestPuhsc.setOnClickListener(perfBtnListener);
		btnTermTestPuhsc.setOnClickListener(perfBtnListener);
		btnWeeklyTestCompetitive.setOnClickListener(perfBtnListener);
		btnTermTestCompetitive.setOnClickListener(perfBtnListener);
		btnRevisionTestPuhsc.setOnClickListener(perfBtnListener);
		btnRevisionTestCompetitive.setOnClickListener(perfBtnListener);
		btnViewPerformanceReport.setOnClickListener(perfBtnListener);
		
		return performanceRootView;
	}
	
	/**
	 * Listener for handling clicks events
	 */
	private View.OnClickListener perfBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Home goes back to section 0 through MainActivity, and the cast requires that host.
			// Each test button opens PerformanceChartsActivity with its own "test_type" code, and
			// the report button opens PerformanceReportActivity with no extras.
			switch (v.getId()) {

			case R.id.btn_home_forresult:
				((MainActivity)getActivity()).navigateTo(0);
					break;
			case R.id.btn_weeklytest_puhsc:
				// The code is put as a String extra, not an int, so the receiving side has to read
				// it as a string. The codes do not follow the button order, so keep each one tied
				// to its case rather than to its position.
				startActivity(new Intent(getActivity(),PerformanceChartsActivity.class).putExtra("test_type", "5"));
					break;
			case R.id.btn_termtest_puhsc:
				startActivity(new Intent(getActivity(),PerformanceChartsActivity.class).putExtra("test_type", "1"));
					break;
			case R.id.btn_weeklytest_competitive:
				startActivity(new Intent(getActivity(),PerformanceChartsActivity.class).putExtra("test_type", "6"));
					break;
			case R.id.btn_termtest_competitive:
				startActivity(new Intent(getActivity(),PerformanceChartsActivity.class).putExtra("test_type", "2"));
					break;
			case R.id.btn_revisiontest_puhsc:
				startActivity(new Intent(getActivity(),PerformanceChartsActivity.class).putExtra("test_type", "3"));
					break;
			case R.id.btn_revisiontest_competitive:
				startActivity(new Intent(getActivity(),PerformanceChartsActivity.class).putExtra("test_type", "4"));
					break;
			case R.id.btn_viewperformancedetails:
				startActivity(new Intent(getActivity(),PerformanceReportActivity.class));
					break;

			default:
				;

			}

		}
	};

}
