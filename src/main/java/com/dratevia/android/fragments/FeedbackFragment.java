/*
 * Shows a feedback questionnaire built at run time from a server reply, only on days 1 to 5 of the
 * month, and posts the chosen answers back. When the view is created, callAccessTokenService
 * either reuses the stored token or first fetches a new one, then requests the questions; the
 * shared postMethodListener routes every reply by its request id. addRadioButtons turns the
 * question array into labels and radio groups and records each choice in selectedValues, keyed by
 * question id. On submit, checkAllSelected gates callAccessTokenServiceSend, which refreshes the
 * token if needed before CallsendQuestionData posts the answers; a successful reply shows a toast
 * and rebuilds the view.
 */
package com.dratevia.android.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevia.android.R;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements View.OnClickListener{


    private String accessToken;
    /**
     * Copied from each token reply; of these, only accessToken is handed on, as the token for the
     * next request.
     */
    private String expiresIn,tokenType,scopestr,uID,userName,refreshToken;
    /**
     * Request ids tag each POSTMethod call so postMethodListener can tell the replies apart: 1 is
     * a token that leads on to loading questions, 4 is a token that leads on to sending answers, 3
     * is the question list and 2 is the submit result.
     */
    private static final int FEEDBACK_QUESTION_REPORT   = 3;
    private static final int GET_TOKEN = 1;
    private static final int SEND_FEED_BACK = 2;
    private static final int GET_TOKEN_SEND = 4;
    private POSTMethod postAsyncThread;
    /**
     * Holds the groups that resetAllQuestions clears.
     */
    private ArrayList<RadioGroup> radioGroupsArrayList = new ArrayList<>();
    private int[] feedbackArray;
    private RadioGroup radioGroup;
    private View radioButton;
    private LinearLayout ll_main_layout;
    private int radioButtonID;
    /**
     * questionJSONArray, selectedValues and total_ques are set together by addRadioButtons and
     * read in step by checkAllSelected and CallsendQuestionData; total_ques stays 0 until the
     * first question list arrives.
     */
    private JSONArray questionJSONArray;
    private Activity getActivityContext;
    private HashMap<String, String> selectedValues;
    private int total_ques=0;
    private TextView textView;







    /**
     * Every request in this fragment reports here, and the requestId switch picks the follow-up
     * step, so one token reply can lead either to loading questions or to sending answers.
     */
    private Listeners.POSTMethodListener postMethodListener = new Listeners.POSTMethodListener() {
        @Override
        public void onPostCompleted(JSONObject response, int requestId) {
            switch (requestId) {
                case GET_TOKEN:
                    try {
                        // A missing key makes getString throw JSONException, which is only
                        // printed, so the chain stops here and the questions are never requested.
                        if (response != null) {
                            accessToken = response.getString("access_token");
                            expiresIn = response.getString("expires_in");
                            tokenType = response.getString("token_type");
                            scopestr = response.getString("scope");
                            uID = response.getString("uid");
                            userName = response.getString("user_name");
                            refreshToken = response.getString("refresh_token");
                            // expires_in is scaled by 1000 before storing, so a reply of "3600" is
                            // passed as 3600000.
                            OpenAuthTokens.getSharedInstance(getActivityContext)
                                    .updateTokens(accessToken, refreshToken, Long.parseLong(expiresIn) * 1000);
                            AppLog.d("Access Token Result", "Token received");

                            callGetFeedbackService(accessToken);
                        } else {
                            AppLog.e("SERVER", "ERROR");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Parses the token exactly as GET_TOKEN does, but continues into sending the
                // answers instead of loading the questions.
                case GET_TOKEN_SEND:
                    try {
                        if (response != null) {
                            accessToken = response.getString("access_token");
                            expiresIn = response.getString("expires_in");
                            tokenType = response.getString("token_type");
                            scopestr = response.getString("scope");
                            uID = response.getString("uid");
                            userName = response.getString("user_name");
                            refreshToken = response.getString("refresh_token");
                            OpenAuthTokens.getSharedInstance(getActivityContext)
                                    .updateTokens(accessToken, refreshToken, Long.parseLong(expiresIn) * 1000);
                            AppLog.d("Access Token Result", "Token received");

                            CallsendQuestionData(accessToken);
                        } else {
                            AppLog.e("SERVER", "ERROR");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case SEND_FEED_BACK: {
                    try {
                        // status must be the exact string "true"; any other value only logs, and
                        // the form keeps its selections.
                        if (response != null && response.getString("status").equals("true")) {
                            AppLog.d("Result_SA", response.getString("status").toString());
                            resetAllQuestions();
                            Toast.makeText(getActivityContext, "Your Feedback has been sent successfully.", Toast.LENGTH_LONG).show();
                            // Reset recreates the view, which requests the questions again and
                            // rebuilds them with no selections. A fragment the user has left has
                            // no view to recreate.
                            if (isAdded()) {
                                Reset();
                            }
                        } else {
                            AppLog.e("SERVER_SEND_SA", "ERROR");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case FEEDBACK_QUESTION_REPORT: {

                    AppLog.e("Result_GET_Feedback1", String.valueOf(response));

                    try {
                        if (response != null && response.getString("status").equals("true")) {
                            AppLog.e("Result_GET_Feedback2",response.toString());
                            // The date is checked again because ll_main_layout is only assigned
                            // when onViewCreated found the date inside the window, while the
                            // question request starts on every view creation.
                            if(isDateShowFeedback()) {
                                addRadioButtons(response.getJSONArray("response"));
                            }

                        } else {
                            AppLog.e("SERVER_GET","ERROR");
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
     * Detaching and re-attaching the same fragment in one transaction destroys and recreates its
     * view; commit() only schedules this, so the rebuild runs after the current callback returns,
     * and the next addRadioButtons call then replaces selectedValues.
     */
    private void Reset(){
        getFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }


    /**
     * A new token is requested when the store reports the current one expired or has none;
     * otherwise the stored token goes straight to the question request.
     */
    private void callAccessTokenService() {
        boolean tokenExpired = OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
        String Token = OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();
        if (tokenExpired || Token == null) {

            // The body is the pair list from getlnvpPair, and the reply comes back to
            // postMethodListener as GET_TOKEN.
            postAsyncThread = new POSTMethod(getActivityContext, "https://portal.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), postMethodListener, GET_TOKEN, false);
            postAsyncThread.execute();
        } else {

            callGetFeedbackService(Token);
        }
    }


    /**
     * Same token check as callAccessTokenService, but its reply id is GET_TOKEN_SEND, so the chain
     * ends in CallsendQuestionData rather than in loading questions.
     */
    private void callAccessTokenServiceSend() {
        boolean tokenExpired = OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
        String Token = OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();
        if (tokenExpired || Token == null) {

            postAsyncThread = new POSTMethod(getActivityContext, "https://portal.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), postMethodListener, GET_TOKEN_SEND, false);
            postAsyncThread.execute();
        } else {

            CallsendQuestionData(Token);

        }
    }


    private void callGetFeedbackService(String Token) {
        // Posts an empty body with the token; the reply arrives as FEEDBACK_QUESTION_REPORT and
        // becomes the question views.
        postAsyncThread = new POSTMethod(getActivityContext,Token, "https://portal.example/oauth2/Mobilecontroller/feedbackquestionoption", "", postMethodListener, FEEDBACK_QUESTION_REPORT,false);
        postAsyncThread.execute();
    }


    /**
     * Builds {"stucode": ..., "qustionans": [{"pk_others_feedback_question_id": "7",
     * "pk_others_feedback_qusoption_id": "21"}, ...]}. It depends on questionJSONArray, total_ques and
     * selectedValues set by addRadioButtons.
     */
    private void CallsendQuestionData(String Token){
        try {
            JSONObject innerObject;
            JSONObject object = new JSONObject();
            object.put("stucode", Owner.getInstance(getActivityContext).getStudentCode());

            JSONArray array = new JSONArray();

            AppLog.e("FselectedValues",selectedValues.toString());

            // Only questions whose stored value is not "" are added; since submit runs only after
            // checkAllSelected passes, all total_ques questions normally appear in the array.
            for(int i=0;i<total_ques;i++) {
                AppLog.e("JS_VALUE",questionJSONArray.getJSONObject(i).getString("pk_others_feedback_question_id"));
                if(!selectedValues.get(questionJSONArray.getJSONObject(i).getString("pk_others_feedback_question_id")).equals("")){
                    AppLog.e("EnterHere","EnterHere");
                    innerObject = new JSONObject();

                    innerObject.put("pk_others_feedback_question_id", questionJSONArray.getJSONObject(i).getString("pk_others_feedback_question_id"));
                    innerObject.put("pk_others_feedback_qusoption_id", selectedValues.get(questionJSONArray.getJSONObject(i).getString("pk_others_feedback_question_id")));
                    array.put(innerObject);
                }
            }
            object.put("qustionans",array);

                        // The result comes back as SEND_FEED_BACK, where success clears and
                        // rebuilds the form.
                        postAsyncThread = new POSTMethod(getActivityContext,Token,
                                "https://portal.example/oauth2/Mobilecontroller/feedback", object.toString(), postMethodListener, SEND_FEED_BACK,false);
                        postAsyncThread.execute();

            AppLog.e("Final JSON", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured here, before onViewCreated, because every later request and
        // view construction uses this reference as its Context.
        getActivityContext = getActivity();
        return inflater.inflate(R.layout.fragment_feedback_layout, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The token and question requests start on every view creation, whatever the date; the
        // reply handler checks the date before adding anything.
        callAccessTokenService();

        if(isDateShowFeedback()) {
            view.findViewById(R.id.feedback_question_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.suggestion_user_submit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.message_text_feedback).setVisibility(View.GONE);
            view.findViewById(R.id.suggestion_user_submit).setOnClickListener(this);
            feedbackArray = new int[radioGroupsArrayList.size()];

            // This is the parent that addRadioButtons appends to, and it is only assigned inside
            // this branch.
            ll_main_layout = (LinearLayout) view.findViewById(R.id.ll_main_layout);
        }else{
            view.findViewById(R.id.message_text_feedback).setVisibility(View.VISIBLE);
            view.findViewById(R.id.feedback_question_container).setVisibility(View.GONE);
            view.findViewById(R.id.suggestion_user_submit).setVisibility(View.GONE);
        }
    }



    /**
     * Adds one TextView and one RadioGroup per question. Each call replaces selectedValues and
     * questionJSONArray, and each question id starts mapped to "" until an option is chosen.
     */
    public void addRadioButtons( JSONArray jsonArray){
        selectedValues = new HashMap<>();
        questionJSONArray = jsonArray;
        total_ques = jsonArray.length();
        try {

            for(int i=0;i<jsonArray.length();i++) {

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // setMargins takes pixels, so these margins vary with screen density; the text
                // size of 16 below is in sp.
                layoutParams.setMargins(16, 12, 0, 0);

                textView = new TextView(getActivityContext);
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(16);
                textView.setTextColor(Color.parseColor("#37474F"));
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                radioGroup = new RadioGroup(getActivityContext);
                radioGroup.setOrientation(LinearLayout.VERTICAL);

                JSONObject jo_inside = jsonArray.getJSONObject(i);
                AppLog.e("jo_inside", jo_inside.getString("question"));
                textView.setText(jo_inside.getString("question"));
                // Every question starts as "", which checkAllSelected and CallsendQuestionData
                // treat as unanswered.
                selectedValues.put(jo_inside.getString("pk_others_feedback_question_id"),"");
                // The tag carries the question id so the change listener knows which
                // selectedValues key to update.
                radioGroup.setTag(jo_inside.getString("pk_others_feedback_question_id"));

                JSONArray option_list = jo_inside.getJSONArray("option_list");
                for (int j=0;j<option_list.length();j++) {
                    String get_option  = option_list.getJSONObject(j).getString("option");


                    RadioButton rb = new RadioButton(getActivityContext);
                    // The option's server id becomes the button's view id, so the checked id the
                    // group reports is the option id that gets stored; a non-numeric id throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    rb.setId(Integer.parseInt(option_list.getJSONObject(j).getString("pk_others_feedback_qusoption_id")));
                    rb.setText(option_list.getJSONObject(j).getString("option"));
                    radioGroup.addView(rb);
                }
                radioGroup.setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, @IdRes int checkId) {
                                // The id is only stored when it matches a child; a cleared group
                                // reports -1, which matches no child, so the earlier answer stays
                                // in selectedValues.
                                int childCount = group.getChildCount();
                                for (int x = 0; x < childCount; x++) {
                                    RadioButton btn = (RadioButton) group.getChildAt(x);
                                    if (btn.getId() == checkId) {
                                        AppLog.e("texte", String.valueOf(btn.getText()));
                                        AppLog.e("texte", String.valueOf(checkId));
                                        selectedValues.put(group.getTag().toString(), String.valueOf(checkId));
                                        AppLog.e("selectedValues_FA",String.valueOf(selectedValues));
                                        break;
                                    }
                                }
                            }
                        });

                // Rows are appended in the order of the array, each label followed by its group,
                // and nothing here removes rows from earlier calls.
                ll_main_layout.addView(textView);
                ll_main_layout.addView(radioGroup);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true only when every loaded question has a non-empty answer. Before any question
     * has loaded (total_ques is 0) the form is not complete.
     */
    private boolean checkAllSelected(){
        // Counts the answered questions; with 3 questions and 2 answered, total_correct ends at 2,
        // which does not equal 3, so the result is false.
        int total_correct = 0;
            try {
                for(int i=0;i<total_ques;i++) {
                    AppLog.e("jsonArray_s",questionJSONArray.toString());
                    if(!selectedValues.get(questionJSONArray.getJSONObject(i).getString("pk_others_feedback_question_id")).equals("")){
                        total_correct = total_correct + 1;
                    }
                }

                if(total_ques > 0 && total_ques == total_correct){
                    return true;
                }else
                    return false;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        return false;
    }

    /**
     * Uses the device's current calendar day: the 5th returns true, the 6th returns false.
     */
    private boolean isDateShowFeedback() {
        final Calendar c = Calendar.getInstance();
        int currentDate = c.get(Calendar.DAY_OF_MONTH);
        if ((currentDate >= 1) && (currentDate <= 5)) {
            AppLog.e("CurrendDate",currentDate+" is within date limit");
            return true;
        }

        AppLog.e("CurrendDate",currentDate+" not in date limit");
        return false;
    }

    private void resetAllQuestions() {
        for (int i = 0; i < radioGroupsArrayList.size(); i++) {
            radioGroupsArrayList.get(i).clearCheck();
        }
    }
    @Override
    public void onClick(View view) {


        // Only the submit button is registered with this listener, in onViewCreated.
        switch (view.getId()) {
            case R.id.suggestion_user_submit:
                // A new token is fetched if needed, so the send request may run only after a token
                // round trip.
                if(checkAllSelected()){
                    callAccessTokenServiceSend();
                }else{
                    Toast.makeText(getActivityContext, "Please fill the feedback form fully before submit.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


}
