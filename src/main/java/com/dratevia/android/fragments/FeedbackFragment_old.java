/*
 * Shows a fixed feedback form of eight radio groups taken from the layout, only on days 1 to 5 of
 * the month, and posts the chosen positions as letters. onViewCreated collects the groups in a
 * fixed order; on submit, onClick reads each group's checked child position into feedbackArray and
 * blocks sending if any group has no answer. callAccessTokenService then either reuses the stored
 * token or fetches one, and callSendFeedbackService builds one key per group, feedback_1 onward,
 * using getSelectedOption to map positions to letters. The shared postMethodListener handles both
 * the token reply and the submit result.
 */
package com.dratevia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dratevia.android.R;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment_old extends Fragment implements View.OnClickListener{


    private String accessToken;
    private String expiresIn,tokenType,scopestr,uID,userName,refreshToken;
    private static final int GET_TOKEN = 1;
    private static final int SEND_FEED_BACK = 2;
    private POSTMethod postAsyncThread;
    private ArrayList<RadioGroup> radioGroupsArrayList = new ArrayList<>();
    /**
     * The groups are kept in a fixed order that decides which feedback_N key each answer is sent
     * under.
     */
    private RadioGroup feedbackQuestion1, feedbackQuestion2, feedbackQuestion3a, feedbackQuestion3b, feedbackQuestion3c, feedbackQuestion3d, feedbackQuestion3e, feedbackQuestion4;
    private int[] feedbackArray;
    private Activity getActivityContext;


    /**
     * Only two request kinds exist here, and a token reply leads straight into sending the
     * answers.
     */
    private Listeners.POSTMethodListener postMethodListener = new Listeners.POSTMethodListener() {
        @Override
        public void onPostCompleted(JSONObject response, int requestId) {
            switch (requestId) {
                case GET_TOKEN:
                    try {
                        if (response != null) {
                            accessToken = response.getString("access_token");
                            expiresIn = response.getString("expires_in");
                            tokenType = response.getString("token_type");
                            scopestr = response.getString("scope");
                            uID = response.getString("uid");
                            userName = response.getString("user_name");
                            refreshToken = response.getString("refresh_token");
                            // expires_in is scaled by 1000 before storing, so "3600" is passed as
                            // 3600000.
                            OpenAuthTokens.getSharedInstance(getActivityContext)
                                    .updateTokens(accessToken,refreshToken,Long.parseLong(expiresIn)*1000);
                            Log.d("Access Token Result", "Token received");
                            callSendFeedbackService(accessToken);
                        } else {
                            Log.e("SERVER","ERROR");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case SEND_FEED_BACK: {
                    try {
                        // Only the exact string "true" counts as success; any other status only
                        // logs and the selections remain.
                        if (response != null && response.getString("status").equals("true")) {
                            Log.d("Result", response.getString("status").toString());
                            resetAllQuestions();
                            Toast.makeText(getActivityContext, "Your Feedback has been sent successfully.", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("SERVER","ERROR");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:break;
            }

        }
    };

    /**
     * Called only from submit, so a new token is fetched just before sending when the store
     * reports it expired or has none.
     */
    private void callAccessTokenService() {
        boolean tokenExpired=OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
        String Token= OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();
        if (tokenExpired || Token==null) {

            postAsyncThread = new POSTMethod(getActivityContext, "https://portal.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), postMethodListener, GET_TOKEN, false);
            postAsyncThread.execute();
        } else {

            callSendFeedbackService(Token);

        }
    }


    /**
     * Numbers keys from 1 in list order: with feedbackArray {0, 2, ...}, feedback_1 is "a" and
     * feedback_2 is "c".
     */
    private void callSendFeedbackService(String Token){
        try {

            JSONObject object = new JSONObject();
            object.put("stucode", Owner.getInstance(getActivityContext).getStudentCode());
            int i = 0;
            while (i < feedbackArray.length) {

                object.put("feedback_"+(i+1), getSelectedOption(feedbackArray[i]));

                i++;
            }

            Log.e("JSON", object.toString());

            postAsyncThread = new POSTMethod(getActivityContext,Token,
                    "https://portal.example/oauth2/Mobilecontroller/feedback", object.toString(), postMethodListener, SEND_FEED_BACK,false);
            postAsyncThread.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivityContext = getActivity();
        return inflater.inflate(R.layout.fragment_feedback_layout, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(isDateShowFeedback()) {
            view.findViewById(R.id.feedback_question_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.message_text_feedback).setVisibility(View.GONE);

            feedbackQuestion1 = (RadioGroup) view.findViewById(R.id.feedback_question_1);
            feedbackQuestion2 = (RadioGroup) view.findViewById(R.id.feedback_question_2);
            feedbackQuestion3a = (RadioGroup) view.findViewById(R.id.feedback_question_3a);
            feedbackQuestion3b = (RadioGroup) view.findViewById(R.id.feedback_question_3b);
            feedbackQuestion3c = (RadioGroup) view.findViewById(R.id.feedback_question_3c);
            feedbackQuestion3d = (RadioGroup) view.findViewById(R.id.feedback_question_3d);
            feedbackQuestion3e = (RadioGroup) view.findViewById(R.id.feedback_question_3e);
            feedbackQuestion4 = (RadioGroup) view.findViewById(R.id.feedback_question_4);

            view.findViewById(R.id.suggestion_user_submit).setOnClickListener(this);


            // The list is rebuilt on each view creation, so it always points at the current view's
            // groups.
            radioGroupsArrayList = new ArrayList<>();
            radioGroupsArrayList.add(feedbackQuestion1);
            radioGroupsArrayList.add(feedbackQuestion2);
            radioGroupsArrayList.add(feedbackQuestion3a);
            radioGroupsArrayList.add(feedbackQuestion3b);
            radioGroupsArrayList.add(feedbackQuestion3c);
            radioGroupsArrayList.add(feedbackQuestion3d);
            radioGroupsArrayList.add(feedbackQuestion3e);
            radioGroupsArrayList.add(feedbackQuestion4);

            // One slot per group, filled in onClick with the checked child's position.
            feedbackArray = new int[radioGroupsArrayList.size()];
        }else{
            view.findViewById(R.id.message_text_feedback).setVisibility(View.VISIBLE);
            view.findViewById(R.id.feedback_question_container).setVisibility(View.GONE);
        }
    }

    private boolean isDateShowFeedback() {
        final Calendar c = Calendar.getInstance();
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        if ((currentDate >= 1) && (currentDate <= 5)) {
            Log.e("CurrendDate",currentDate+" is within date limit");
            return true;
        }

        Log.e("CurrendDate",currentDate+" not in date limit");
        return false;
    }

    private void resetAllQuestions() {
        for (int i = 0; i < radioGroupsArrayList.size(); i++) {
            radioGroupsArrayList.get(i).clearCheck();
        }
    }
    /**
     * Working values that onClick overwrites for each group it reads.
     */
    View radioButton;
    int radioButtonID;
    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.suggestion_user_submit:

                boolean boolSubmit= true;


                // When a group has nothing checked, getCheckedRadioButtonId returns -1,
                // findViewById(-1) returns null and indexOfChild(null) returns -1, which marks the
                // slot unanswered.
                for(int i=0; i<radioGroupsArrayList.size(); i++) {
                    radioButtonID = radioGroupsArrayList.get(i).getCheckedRadioButtonId();
                    radioButton = radioGroupsArrayList.get(i).findViewById(radioButtonID);
                    feedbackArray[i] = radioGroupsArrayList.get(i).indexOfChild(radioButton);
                }

                // Any -1 slot stops the scan and blocks sending, so the form goes out only when
                // every group is answered.
                for(int j=0;j<feedbackArray.length;j++){
                    Log.e("feedbackArray",""+feedbackArray[j]);

                    if(feedbackArray[j]==-1){
                        boolSubmit= false;
                        break;
                    }else {
                        boolSubmit= true;
                    }
                }

                if (boolSubmit) {
                    callAccessTokenService();
                } else {
                    Toast.makeText(getActivityContext, "Please fill the feedback form fully before submit.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Maps a child position to a letter: 0 gives "a" through 4 giving "e", and any other position
     * gives "".
     */
    private String getSelectedOption(int selectedPos) {
        String selectedQusNumber = "";
        switch (selectedPos) {
            case 0:
                selectedQusNumber = "a";
                break;

            case 1:
                selectedQusNumber = "b";
                break;

            case 2:
                selectedQusNumber = "c";
                break;

            case 3:
                selectedQusNumber = "d";
                break;

            case 4:
                selectedQusNumber = "e";
                break;
        }
        return selectedQusNumber;
    }
}
