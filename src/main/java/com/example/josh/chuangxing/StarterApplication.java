package com.example.josh.chuangxing;

import android.app.Application;

import com.parse.Parse;

/**
 * Initialises Parse once for the process, from the settings in res/values/strings.xml.
 */
public class StarterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
