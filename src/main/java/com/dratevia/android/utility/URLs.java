/*
 * Holds the server endpoint addresses the app calls as constant string fields on one shared
 * instance. Callers get that instance through the static accessor and read a field; nothing here
 * builds or changes an address.
 */
package com.dratevia.android.utility;

public class URLs {

    /**
     * This is created when the class loads, so the accessor never returns null and needs no
     * locking.
     */
    private static URLs ourInstance = new URLs();

    public static URLs getInstance() {
        return ourInstance;
    }

    /**
     * Private, so the static instance is the only one.
     */
    private URLs() {
    }

    /**
     * These are instance fields, not static ones, so they are read through getInstance().
     */
    public final String GET_ACCESS_TOKEN_URL = "https://app.example/oauth2/Passwordcredentials";

    public final String GET_STUDENT_DETAILS = "https://app.example/oauth2/Mobilecontroller/studetails";

    public final String DO_STUDENT_LOGIN = "https://app.example/oauth2/Appcontroller/login";

    public final String FORGOT_PWD_GEN_OTP_URL = "https://app.example/oauth2/Appcontroller/resetrequest";

    public final String FORGOT_PWD_CHANGE_PWD_URL = "https://app.example/oauth2/Appcontroller/changepassword";

    public final String FORGOT_ID_REQUEST_URL = "https://app.example/oauth2/Appcontroller/forgotstudentcode";

    public final String GET_STUDENT_ATTENDANCE = "https://app.example/oauth2/Mobilecontroller/monthlyattendance";

    /**
     * This holds the same address as GET_ATTENDANCE_REPORT_MAIL, but as a separate literal, so
     * editing one leaves the other unchanged.
     */
    public final String GET_ATTENDANCE_REPORT = "https://app.example/oauth2/Mobilecontroller/attendancesummary";

    public final String GET_ATTENDANCE_REPORT_MAIL = "https://app.example/oauth2/Mobilecontroller/attendancesummary";

    public final String GET_ANNOUNCEMENTS_COUNTS = "https://app.example/oauth2/Mobilecontroller/notificationcounts";

    public final String GET_ANNOUNCEMENTS = "https://app.example/oauth2/Mobilecontroller/getalerts";

    public final String GET_UNREAD_DETAILS = "https://app.example/oauth2/Mobilecontroller/readstatus";

    /**
     * This and the next two fields share one address, each as its own literal.
     */
    public final String GET_PERFORMANCE_DETAIL = "https://app.example/oauth2/Mobilecontroller/marksummary";

    public final String GET_PERFORMANCE_REPORT = "https://app.example/oauth2/Mobilecontroller/marksummary";

    public final String GET_PERFORMANCE_REPORT_MAIL = "https://app.example/oauth2/Mobilecontroller/marksummary";

    /**
     * Unlike the three fields above, this one targets a different path.
     */
    public final String GET_PERFORMANCE_REPORT_CONSOLIDATE = "https://app.example/oauth2/Mobilecontroller/aggregatemarks";

    public final String GET_FEEDBACK_QUESTION = "https://app.example/oauth2/Mobilecontroller/feedbackquestionoption";

    public final String SEND_FEEDBACK = "https://app.example/oauth2/Mobilecontroller/feedback";

    public final String GET_SUGGESTION_DETAIL = "https://app.example/oauth2/Mobilecontroller/suggestion";

    public final String GET_PROFILE_REPORT = "https://app.example/oauth2/Mobilecontroller/student_profile";

}
