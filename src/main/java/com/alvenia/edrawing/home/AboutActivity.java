/*
 * Shows a toolbar whose back text closes the screen, and fills the version text from the package
 * manager's record for this app's own package. If that lookup fails, the failure is logged and the
 * text keeps its layout value.
 */
package com.alvenia.edrawing.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvenia.edrawing.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {
    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // show back button
        final TextView btnToolBack = findViewById(R.id.btn_back_text);
        btnToolBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the activity that started it.
                finish();
            }
        });
        TextView tvVersion = findViewById(R.id.tv_about_version);
        try {
            tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the app's own package cannot be found, so the version text stays
            // unset.
            Log.e(TAG, "version not found", e);
        }
    }
}
