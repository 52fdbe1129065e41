package com.example.josh.chuangxing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.example.josh.chuangxing.Personal.EmploymentList.EmploymentListActivity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin21Activity;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * The launcher, and the screen that the fill-in parts return to. Every screen assumes a current
 * user; where there is none, one is logged in anonymously, a plain stand-in for a sign-in.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (ParseUser.getCurrentUser() == null) {
            ParseAnonymousUtils.logIn(new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e != null) {
                        Log.d("errorLoggingIn", e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    public void fillin1Clicked(View view) {
        startActivity(new Intent(this, EmploymentListActivity.class));
    }

    public void fillin2Clicked(View view) {
        startActivity(new Intent(this, Fillin21Activity.class));
    }
}
