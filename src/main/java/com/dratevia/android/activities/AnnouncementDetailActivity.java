/*
 * Shows a list of announcement messages of one notification type, fetched from a remote service,
 * and marks a message read on the server when its unread row is opened. Every request first goes
 * through callAccessTokenService, which either reuses the cached OAuth token or asks for a new
 * one; the GET_TOKEN reply then resumes the pending request. The isForReadStatus flag and
 * viewingMsgID are the shared state that decides whether that pending request is the alerts list
 * or the read-status update. All replies arrive in onPostCompleted, keyed by the request code
 * given to POSTMethod, and the list feeds AnnouncementAdapter, whose row taps open a message
 * dialog.
 */
package com.dratevia.android.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevia.android.R;
import com.dratevia.android.firebaseutils.MyFirebaseMessagingService;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AnnouncementDetailActivity extends AppCompatActivity implements Listeners.POSTMethodListener {
    /**
     * Request codes passed to POSTMethod and handed back as the data argument of onPostCompleted,
     * which switches on them to route each reply; each must stay distinct.
     */
    private static final int GET_TOKEN = 1;
    private static final int GET_ATTENDANCE = 2;
    private static final int SET_READ = 3;
    private ListView announcementListView;
    /**
     * Always this activity, used wherever a Context or the listener is needed.
     */
    private AnnouncementDetailActivity getActivityContext;
    private AnnouncementAdapter adapter;
    /**
     * Extras of the push that opened the screen; only set on the push path and read by the dialog
     * when isByPush is true.
     */
    private Bundle bundle;
    /**
     * Kept as a field so the dialog's own OK button can cancel it.
     */
    private Dialog dialog;
    private String notificationType;
    /**
     * Outbox id of the unread message being opened; callAnnouncementUnreadDetails sends nothing
     * while it is null or empty.
     */
    private String viewingMsgID;
    /**
     * When true, the next request after a usable token is the read-status update instead of the
     * alerts list; reset only after a parsed SET_READ reply.
     */
    private boolean isForReadStatus = false;
    /**
     * Static, so other screens can see it; set true once the server confirms a read and never
     * cleared here.
     */
    public static boolean updateCounts;
    private boolean ifAlreadyReadMessage = true;
    /**
     * Rows currently shown; replaced wholesale by each successful list reply and passed to the
     * adapter again so both hold the same list.
     */
    private ArrayList<JSONObject> announcementDataList = new ArrayList<JSONObject>();

    /*
        Get Open token
     */
    private POSTMethod postAsyncThread;
    /**
     * Copied from the token reply; only accessToken, refreshToken and expiresIn are handed on to
     * OpenAuthTokens.
     */
    private String accessToken;
    private String expiresIn;
    private String tokenType;
    private String scopStr;
    private String uID;
    private String userName;
    private String refreshToken;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        getActivityContext = AnnouncementDetailActivity.this;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MyFirebaseMessagingService.cancelNotification(getActivityContext);

        // Three ways in: a push bundle supplies the type under pAType, a Title extra supplies it
        // directly, otherwise type "5" is used; each path then starts the token-then-fetch chain.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("pushDetail")) {
            AppLog.e("AnnouncementDetail", "Got pushDetail");
            bundle = getIntent().getExtras().getBundle("pushDetail");
            notificationType = bundle.getString("pAType");
            callAccessTokenService();
            // The global notification count is reset only when the screen was opened from a push.
            Globals.notificationCount = 0;
        } else {
            if (getIntent().hasExtra("Title")) {
                notificationType = getIntent().getExtras().getString("Title");
                callAccessTokenService();
            } else {
                notificationType = 5 + "";
                callAccessTokenService();
            }
        }
        // The title is set right after the request starts; the request runs asynchronously and its
        // result lands later in onPostCompleted.
        getSupportActionBar().setTitle(Globals.typeOfAnnouncment(notificationType));
        Globals.setActionBar(getSupportActionBar(), getActivityContext);

        TextView homeIntent = (TextView) findViewById(R.id.btn_home_for_announcement);
        homeIntent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        announcementListView = (ListView) findViewById(R.id.announce_mail_listview);
        adapter = new AnnouncementAdapter(announcementDataList);
        announcementListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callAccessTokenService() {
        // A new token is requested when the cached one is expired or absent; its reply resumes the
        // chain in the GET_TOKEN case.
        boolean isExpired = OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
        String accessToken = OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();
        if (isExpired || accessToken == null){
            postAsyncThread = new POSTMethod(getActivityContext, "https://api.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), this, GET_TOKEN,false);
            postAsyncThread.execute();
        }else{
            // With a usable cached token the follow-up request is sent at once, chosen by
            // isForReadStatus exactly as in the GET_TOKEN case.
            if (isForReadStatus){
                callAnnouncementUnreadDetails(accessToken);
            }else {
                callAnnouncementService(accessToken);
            }
        }

    }


    private void callAnnouncementService(String accessToken) {
        try {
            JSONObject object = new JSONObject();
            // The request body carries the student code from Owner and the notification type
            // chosen in onCreate, e.g. {"stucode":…,"notificationtype":"5"}.
            object.putOpt("stucode", Owner.getInstance(getActivityContext).getStudentCode());
            object.putOpt("notificationtype", notificationType);
            AppLog.e("JSON", object.toString());
            postAsyncThread = new POSTMethod(getActivityContext, accessToken, "https://api.example/oauth2/Mobilecontroller/getalerts", object.toString(), this, GET_ATTENDANCE,false);
            postAsyncThread.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callAnnouncementUnreadDetails(String accessToken) {
        // With no message id nothing is sent, and isForReadStatus stays true until a later
        // SET_READ reply clears it.
        if (viewingMsgID != null && ! viewingMsgID.isEmpty()) {
            try {
                JSONObject object = new JSONObject();
                object.putOpt("pk_mobile_outbox_id", viewingMsgID);

                AppLog.e("JSON", object.toString());
                postAsyncThread = new POSTMethod(getActivityContext, accessToken, "https://api.example/oauth2/Mobilecontroller/readstatus", object.toString(), this, SET_READ,true);
                postAsyncThread.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPostCompleted(JSONObject json, int data) {
        switch (data) {
            case GET_TOKEN:
                try {
                    if (json != null) {
                        // getString throws JSONException if any key is missing, so a partial reply
                        // saves no tokens and sends no follow-up request.
                        accessToken = json.getString("access_token");
                        expiresIn = json.getString("expires_in");
                        tokenType = json.getString("token_type");
                        scopStr = json.getString("scope");
                        uID = json.getString("uid");
                        userName = json.getString("user_name");
                        refreshToken = json.getString("refresh_token");
                        // expires_in is taken as seconds and stored in milliseconds, e.g. "3600"
                        // becomes 3600000.
                        OpenAuthTokens.getSharedInstance(getActivityContext).updateTokens(accessToken,refreshToken, Long.parseLong(expiresIn)*1000);
                        AppLog.d("Access Token Result", "received");
                        if (isForReadStatus) {
                            callAnnouncementUnreadDetails(accessToken);
                        }else {
                            callAnnouncementService(accessToken);
                        }
                    } else {
                        AppLog.e("SERVER", "ERROR");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case GET_ATTENDANCE:
                try {
                    if (json != null) {
                        AppLog.d("Result", json.getString("status").toString());
                        // Status is compared as the string "true"; any other status leaves the
                        // list unchanged without a message.
                        if (json.getString("status").equals("true")) {
                            if (json.getJSONArray("response").length() != 0) {
                                // A fresh list replaces the old one and is handed to the adapter,
                                // so the rows show exactly the latest reply.
                                announcementDataList = new ArrayList<JSONObject>();
                                JSONArray attendanceRes = json.getJSONArray("response");
                                for (int i = 0; i < attendanceRes.length(); i++) {
                                    announcementDataList.add(attendanceRes.getJSONObject(i));
                                }
                                adapter.updateAdapter(announcementDataList);
                            } else {
                                // An empty response array closes the screen after the toast.
                                Toast.makeText(getActivityContext, "No Messages Found", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    } else {
                        AppLog.e("SERVER", "ERROR");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SET_READ:
                if (json != null) {
                    try {
                        AppLog.d("Result", json.getString("status").toString());
                        if (json.getString("status").equals("true")) {
                            AppLog.v("Read Status", "true");
                            // Only a server-confirmed read sets the static flag; a failed status
                            // still clears isForReadStatus below.
                            updateCounts = true;
                        }else {
                            AppLog.v("Read Status", "not updated");
                        }
                        isForReadStatus = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows the message dialog; position is used only when isByPush is false, and
     * isByPush chooses between the push bundle and the list row as the text source.
     */
    private void createAnnouncementMessageDialog(final int position, final boolean isByPush) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext);
        builder.setTitle("Message");
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.announcement_popup_layout, null);

        TextView contentView = (TextView) dialogLayout.findViewById(R.id.tv_announce_message);
        TextView subjectView = (TextView) dialogLayout.findViewById(R.id.tv_announce_message_subject);

        if (isByPush) {
            subjectView.setText(bundle.getString("pSubject"));
            contentView.setText(bundle.getString("pMessage"));
        } else {
            try {
                subjectView.setText(announcementDataList.get(position).getString("mobile_subject"));
                contentView.setText(announcementDataList.get(position).getString("mobile_message"));
                // Links are made clickable only for list messages, not for push text.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.setView(dialogLayout);
        builder.setCancelable(true);
        dialog = builder.create();

        dialogLayout.findViewById(R.id.tv_okbutton).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling, not dismissing, means the OK button and a back or outside tap both
                // run the cancel listener below.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isByPush) {
                    // On the push path closing the dialog triggers another token-then-request
                    // round, directed by the current isForReadStatus.
                    callAccessTokenService();
                } else {
                    try {
                        // The row is marked read locally when the dialog closes, independent of
                        // whether the server read-status call succeeded, so the row loses its bold
                        // style at once.
                        announcementDataList.get(position).put("status", "true");
                        adapter.updateAdapter(announcementDataList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * List adapter over JSON message objects, each expected to hold status, mobile_subject,
     * mobile_message, pk_mobile_outbox_id and sent_on.
     */
    public class AnnouncementAdapter extends BaseAdapter {

        private ArrayList<JSONObject> announcementDataList;
        private LayoutInflater announcementInflater;

        public AnnouncementAdapter(ArrayList<JSONObject> announcementList) {
            announcementDataList = announcementList;
            announcementInflater = (LayoutInflater) getActivityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps in the given list reference and asks the ListView to redraw.
         */
        public void updateAdapter(ArrayList<JSONObject> announcementList) {
            announcementDataList = announcementList;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return announcementDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return announcementDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            AnnounceViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its views
            // are cached in a holder stored as the tag.
            if (view == null) {
                holder = new AnnounceViewHolder();
                view = announcementInflater.inflate(R.layout.rowview_announcement_mail, null);
                holder.imageButton = (Button) view.findViewById(R.id.ann_mail_status_img);
                holder.subjectview = (TextView) view.findViewById(R.id.ann_mail_subject);
                holder.contentview = (TextView) view.findViewById(R.id.ann_mail_content);
                holder.timeStamp = (TextView) view.findViewById(R.id.ann_time_stamp);
                view.setTag(holder);
            } else {
                holder = (AnnounceViewHolder) view.getTag();
            }
            try {
                // Unread rows (status other than "true") are drawn bold with the status button
                // unselected; read rows get the normal style.
                if (announcementDataList.get(pos).getString("status").equals("true")) {
                    holder.imageButton.setSelected(true);
                    // Recycled rows may still carry the bold style of an unread message
                    holder.subjectview.setTypeface(null, Typeface.NORMAL);
                    holder.contentview.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.imageButton.setSelected(false);
                    holder.subjectview.setTypeface(null, Typeface.BOLD);
                    holder.contentview.setTypeface(null, Typeface.BOLD);
                }
                holder.subjectview.setText(announcementDataList.get(pos).getString("mobile_subject"));
                holder.contentview.setText(announcementDataList.get(pos).getString("mobile_message"));
                holder.msgId = announcementDataList.get(pos).getString("pk_mobile_outbox_id");
                // sent_on arrives as a string of seconds since the epoch and is parsed to an int
                // before formatting.
                int time = Integer.parseInt(announcementDataList.get(pos).getString("sent_on"));
                holder.timeStamp.setText(integerTotimeStamp(time));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is replaced on every bind so it captures the current position rather
            // than the one the recycled row first showed.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppLog.e("Clicked", "Pos:" + pos);
                    try {
                        if (announcementDataList.get(pos).getString("status").equals("true")) {
                            createAnnouncementMessageDialog(pos, false);
                        } else {
                            // The flag and id must be set before callAccessTokenService, which
                            // reads them to pick the read-status request; the dialog then opens
                            // without waiting for the reply.
                            isForReadStatus = true;
                            viewingMsgID = announcementDataList.get(pos).getString("pk_mobile_outbox_id");
                            callAccessTokenService();
                            createAnnouncementMessageDialog(pos, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Caches one row's child views; msgId is filled on each bind.
     */
    public class AnnounceViewHolder {
        private Button imageButton;
        private TextView subjectview;
        private TextView contentview;
        private TextView timeStamp;
        private String msgId;
    }

    private String integerTotimeStamp(int seconds) {
        String hours;
        String minutes;
        String timestampString = null;
        // Casting to long before multiplying avoids int overflow: 1,700,000,000 seconds times 1000
        // does not fit in an int.
        Date date = new Date((long) seconds * 1000);
        // Hours and minutes are zero-padded to two digits, e.g. 9 becomes "09".
        hours = (date.getHours() < 10) ? "0" + date.getHours() : "" + date.getHours();
        minutes = (date.getMinutes() < 10) ? "0" + date.getMinutes() : "" + date.getMinutes();
        AppLog.e("TAg", date.getYear() + ":" + Calendar.getInstance().get(Calendar.YEAR) + ", " + date.getMonth() + ":" + Calendar.getInstance().get(Calendar.MONTH) + ", " + date.getDate() + ":" + Calendar.getInstance().get(Calendar.DATE));
        // Date.getYear() counts from 1900, Calendar.YEAR does not
        if (date.getYear() + 1900 == Calendar.getInstance().get(Calendar.YEAR) && date.getMonth() == Calendar.getInstance().get(Calendar.MONTH) && date.getDate() == Calendar.getInstance().get(Calendar.DATE)) {
            // A message from today in local time shows only the time, e.g. "09:05".
            timestampString = hours + ":" + minutes;
        } else {
            // Other days show day of month, month name and time, e.g. 3 + theMonth(4) + "09:05";
            // theMonth receives the 0-based month index from Date.getMonth().
            timestampString = date.getDate() + " " + Globals.theMonth(date.getMonth()) + " " + hours + ":" + minutes;
        }
        return timestampString;
    }

}
