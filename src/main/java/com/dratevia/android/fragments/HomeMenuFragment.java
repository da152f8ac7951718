package com.dratevia.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dratevia.android.R;
import com.dratevia.android.activities.MainActivity;

/**
 * In this fragment we have just three button for navigate to performance,attendance,announcement
 * section
 */
public class HomeMenuFragment extends Fragment {
	private Button btnAnnouncement,btnAttendance,btnPerformance;
	private RelativeLayout homeRootView;
	private String _globalString = "";
	
	/**
	 * The inflated root is cast to RelativeLayout, so the layout's root element must stay a
	 * RelativeLayout. attachToRoot is false because the fragment manager attaches the returned
	 * view itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*	
		 	fragment_home_layout.xml - contains three button.
			btnAnnouncement  -  navigate to announcement section using index 3 for that
			btnAttendance    -  navigate to attendance  section using index 2 for that
			btnPerformance   -  navigate to performance section using index 1 for that
		*/
		
		homeRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_home_layout, container, false);
		
		// get reference of button
		btnAnnouncement = (Button) homeRootView.findViewById(R.id.home_btn_announcement);
		btnAttendance = (Button) homeRootView.findViewById(R.id.home_btn_attendance);
		btnPerformance = (Button) homeRootView.findViewById(R.id.home_btn_performance);

		// set listeners on buttons
		btnAnnouncement.setOnClickListener(homeBtnListeners);
		btnAttendance.setOnClickListener(homeBtnListeners);
		btnPerformance.setOnClickListener(homeBtnListeners);

		return homeRootView;
	}

	/**
	 * Listener for handling click events
	 */
	private View.OnClickListener homeBtnListeners = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// One listener serves all three buttons and the clicked view's id picks the section
			// index. The cast requires the host activity to be MainActivity, otherwise a
			// ClassCastException is thrown.
			switch (v.getId()) {
			
			case R.id.home_btn_announcement:
				((MainActivity) getActivity()).navigateTo(3);
				break;
			case R.id.home_btn_attendance:
				((MainActivity) getActivity()).navigateTo(2);
				break;
				
			case R.id.home_btn_performance:
				((MainActivity) getActivity()).navigateTo(1);
				break;
				
			// Clicks from any other view are ignored.
			default:
				break;
			}
		}
	};

}
