/*
 * Shows six announcement category buttons and labels each with its count from the server.
 * onCreateView binds the views and calls callAccessTokenService, which either reuses a stored
 * unexpired access token or requests a new one. The shared postMethodListener receives both
 * replies, told apart by request code. It saves a fresh token, then calls callAnnouncementService,
 * whose reply fills the button labels. Tapping a category opens AnnouncementDetailActivity with
 * the category's index, and the home view asks the hosting MainActivity to navigate to position 0.
 */
package com.dratevia.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dratevia.android.activities.AnnouncementDetailActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AnnouncementMenuFragment extends Fragment
{

  // Buttons ...
  private Button btn_examination;
  private Button btn_campusalerts;
  private Button btn_attendance;
  private Button btn_testscores;
  private Button btn_wishes;
  private Button btn_others;

  /**
   * A TextView rather than a button, but it shares the category click listener and returns
   * MainActivity to position 0.
   */
  private TextView btn_home;

  /**
   * Reused for both requests; each new call replaces the reference to the previous request.
   */
  private POSTMethod postAsyncThread;
  /**
   * Captured in onCreateView and used by the callbacks and click handlers for contexts and
   * intents.
   */
  private Activity getActivityContext;
  /**
   * Request codes are passed to POSTMethod and come back in onPostCompleted, which switches on
   * them to tell the two replies apart.
   */
  private static final int GET_TOKEN = 1;
  private static final int GET_ANNOUNCEMENT = 2;

  /**
   * Filled from the token reply. Only accessToken, refreshToken and expiresIn are saved to
   * OpenAuthTokens.
   */
  private String accessToken;
  private String scopestr;
  private String tokenType;
  private String uID;
  private String userName;
  private String expiresIn;
  private String refreshToken;

  // TextView for unread texts
  private TextView txt_count_examination;
  private TextView txt_count_campusalerts;
  private TextView txt_count_attendance;
  private TextView txt_count_testscores;
  private TextView txt_count_wishes;
  private TextView txt_count_others;

  /**
   * A single listener serves both requests. A null result is only logged, and a JSONException ends
   * the current case without further calls.
   */
  private Listeners.POSTMethodListener postMethodListener = new Listeners.POSTMethodListener()
  {

    @SuppressLint("NewApi")
    @Override
    public void onPostCompleted(JSONObject result, int requestCode)
    {
      switch (requestCode)
      {
        case (GET_TOKEN):
          try
          {
            if (result != null)
            {
              // Every key must be present: a missing one throws, so the tokens are not saved and
              // no announcement request follows.
              accessToken = result.getString("access_token");
              expiresIn = result.getString("expires_in");
              tokenType = result.getString("token_type");
              scopestr = result.getString("scope");
              uID = result.getString("uid");
              userName = result.getString("user_name");
              refreshToken = result.getString("refresh_token");

              // expires_in is in seconds and is scaled to milliseconds, for example "3600" becomes
              // 3600000.
              OpenAuthTokens.getSharedInstance(AnnouncementMenuFragment.this.getActivityContext)
                  .updateTokens(accessToken, refreshToken,
                      Long.parseLong(expiresIn) * 1000);
              AppLog.d("Access Token Result", "" + result.toString());
              // The announcement request runs only after a fresh token has been saved, so the two
              // requests happen in order.
              callAnnouncementService(accessToken);
            }
            else
            {
              AppLog.e("SERVER", "ERROR");
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          break;

        case (GET_ANNOUNCEMENT):
          if (result != null)
          {
            try
            {
              AppLog.d("Result", result.getString("status").toString());

              // The "response" object carries one count per category. For example, Examination "4"
              // gives the label "Examination\n(4)". A missing key throws, which leaves the buttons
              // updated before it with new labels and the rest unchanged.
              btn_examination.setText("Examination" + "\n" + "("
                  + result.getJSONObject("response").getString("Examination") + ")");

              btn_campusalerts.setText("Campus Alerts" + "\n" + "("
                  + result.getJSONObject("response").getString("Campus_Alert") + ")");

              btn_attendance.setText("Attendance" + "\n" + "("
                  + result.getJSONObject("response").getString("Attendance") + ")");

              btn_testscores.setText("Test Scores" + "\n" + "("
                  + result.getJSONObject("response").getString("Test_Score") + ")");

              // The server key "Wishes" is shown under the label "Parent Connect".
              btn_wishes.setText("Parent Connect" + "\n" + "("
                  + result.getJSONObject("response").getString("Wishes") + ")");

              btn_others.setText("Others" + "\n" + "("
                  + result.getJSONObject("response").getString("Others") + ")");

            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          else
          {
            AppLog.e("SERVER", "ERROR");
          }
          break;

        default:
      }
    }
  };

  @Override
  @SuppressLint("NewApi")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflating with the container but attachToRoot false applies the parent's layout parameters
    // and leaves attaching to the fragment manager.
    RelativeLayout layout = (RelativeLayout)inflater
        .inflate(R.layout.fragment_announcement_layout, container, false);

    getActivityContext = this.getActivity();

    btn_examination = (Button)layout.findViewById(R.id.btn_examination);
    btn_campusalerts = (Button)layout.findViewById(R.id.btn_campusalerts);
    btn_attendance = (Button)layout.findViewById(R.id.btn_attendance);
    btn_testscores = (Button)layout.findViewById(R.id.btn_testscores);
    btn_wishes = (Button)layout.findViewById(R.id.btn_wishes);
    btn_others = (Button)layout.findViewById(R.id.btn_others);
    btn_home = (TextView)layout.findViewById(R.id.btn_home_announcementcategory);

    txt_count_examination = (TextView)layout.findViewById(R.id.examination_unread_count);
    txt_count_campusalerts = (TextView)layout.findViewById(R.id.campusalerts_unread_count);
    txt_count_attendance = (TextView)layout.findViewById(R.id.attendance_unread_count);
    txt_count_testscores = (TextView)layout.findViewById(R.id.testscores_unread_count);
    txt_count_wishes = (TextView)layout.findViewById(R.id.wishes_unread_count);
    txt_count_others = (TextView)layout.findViewById(R.id.others_unread_count);

    // One listener serves all seven views and tells them apart by view id.
    btn_examination.setOnClickListener(announcementBtnListener);
    btn_campusalerts.setOnClickListener(announcementBtnListener);
    btn_attendance.setOnClickListener(announcementBtnListener);
    btn_testscores.setOnClickListener(announcementBtnListener);
    btn_wishes.setOnClickListener(announcementBtnListener);
    btn_others.setOnClickListener(announcementBtnListener);
    btn_home.setOnClickListener(announcementBtnListener);

    // Runs on every view creation, so the counts are fetched again each time the fragment's view
    // is rebuilt.
    callAccessTokenService();
    return layout;
  }

  /**
   * The stored token is reused unless it is expired or missing; otherwise a password-credentials
   * request is sent, and its reply leads back to callAnnouncementService through the listener.
   */
  private void callAccessTokenService()
  {
    boolean isExpired = OpenAuthTokens.getSharedInstance(
        AnnouncementMenuFragment.this.getActivityContext).isTokenExpired();

    String token = OpenAuthTokens.getSharedInstance(
        AnnouncementMenuFragment.this.getActivityContext).getAccessToken();
    if (isExpired || (token == null))
    {
      // This constructor form takes no access token. It posts the credential pairs from
      // OpenAuthTokens, and the reply arrives under GET_TOKEN.
      postAsyncThread = new POSTMethod(getActivityContext,
          "https://cloud.school.example/oauth2/Passwordcredentials",
          OpenAuthTokens.getSharedInstance(this.getActivityContext).getlnvpPair(),
          postMethodListener, GET_TOKEN, false);
      postAsyncThread.execute();
    }
    else
    {
      callAnnouncementService(token);
    }
  }

  /**
   * Posts a JSON body of the form {"stucode": code} with the given token, and the reply arrives
   * under GET_ANNOUNCEMENT.
   */
  private void callAnnouncementService(String token)
  {

    try
    {
      JSONObject object = new JSONObject();
      object.put("stucode", Owner.getInstance(getActivityContext).getStudentCode());
      postAsyncThread = new POSTMethod(getActivityContext, token,
          "https://cloud.school.example/oauth2/Mobilecontroller/notificationcounts", object.toString(),
          postMethodListener, GET_ANNOUNCEMENT, false);
      postAsyncThread.execute();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }


  private View.OnClickListener announcementBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {

      // Each category opens the same detail activity and differs only by the "Title" extra. That
      // extra is the category index as a string, "0" to "5" in button order, not the title text.
      switch (v.getId())
      {
        case R.id.btn_examination:
          startActivity(new Intent(getActivityContext, AnnouncementDetailActivity.class)
              .putExtra("Title", "0"));
          break;

        case R.id.btn_campusalerts:
          startActivity(new Intent(getActivityContext, AnnouncementDetailActivity.class)
              .putExtra("Title", "1"));
          break;

        case R.id.btn_attendance:
          startActivity(new Intent(getActivityContext, AnnouncementDetailActivity.class)
              .putExtra("Title", "2"));
          break;

        case R.id.btn_testscores:
          startActivity(new Intent(getActivityContext, AnnouncementDetailActivity.class)
              .putExtra("Title", "3"));
          break;

        case R.id.btn_wishes:
          startActivity(new Intent(getActivityContext, AnnouncementDetailActivity.class)
              .putExtra("Title", "4"));
          break;

        case R.id.btn_others:
          startActivity(new Intent(getActivityContext, AnnouncementDetailActivity.class)
              .putExtra("Title", "5"));
          break;

        case R.id.btn_home_announcementcategory:
          ( (MainActivity)AnnouncementMenuFragment.this.getActivity() ).navigateTo(0);
          break;

        default:

      }

    }
  };

}
