/*
 * Shows the help layout under a toolbar whose up arrow acts like the back button:
 * onSupportNavigateUp calls onBackPressed and returns true, which marks the up navigation as
 * handled.
 */
package info.garvotro.mostafazadesms.Activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import info.garvotro.mostafazadesms.R;

/**
 * How to add a device and what each button sends.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar first, so that getSupportActionBar has
        // a bar to return for the two calls below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
