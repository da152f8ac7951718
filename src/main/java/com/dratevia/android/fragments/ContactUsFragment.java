/*
 * Shows the contact screen, where two taps hand off to other apps. Tapping the email text opens a
 * chooser of mail apps with the support address filled in and an empty subject and body. Tapping
 * the first phone number opens the dialer with the number already entered, so the user still
 * places the call themselves.
 */
package com.dratevia.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevia.android.R;

public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout contactUsRootView = (LinearLayout) inflater.inflate(R.layout.fragment_contactus_layout, container, false);

        TextView receiverEmailID = (TextView) contactUsRootView.findViewById(R.id.tv_email_id);
        receiverEmailID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@mail.example", null));
                /* Fill it with Data */
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");

                /* Send it off to the Activity-Chooser */
                startActivity(Intent.createChooser(email, "Send email..."));
            }
        });
        TextView contactnumberOne = (TextView) contactUsRootView.findViewById(R.id.tv_contact_number_one);
        contactnumberOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDialerPager();
            }
        });
        return contactUsRootView;
    }

    private void goToDialerPager() {
        // ACTION_DIAL only fills in the dialer and places no call, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+910000000000"));
        startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
