/*
 * Shared base for the app's screens. Every showSnack overload ends in the String-and-duration one,
 * which shows a Snackbar on the view with id coordinator_layout, so a subclass layout needs that
 * CoordinatorLayout. attachBaseContext wraps the context with Calligraphy so the configured
 * default font applies. log writes error-level entries tagged with the concrete subclass's simple
 * name.
 */
package info.garvotro.mostafazadesms.Activities;

import android.content.Context;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import info.garvotro.mostafazadesms.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    public void showSnack(String msg) {
        showSnack(msg, Snackbar.LENGTH_LONG);
    }

    public void showSnack(@StringRes int id) {
        showSnack(getString(id));
    }

    public void showSnack(@StringRes int id, int duration) {
        showSnack(getString(id), duration);
    }

    public void showSnack(String msg, int duration) {
        Snackbar.make((CoordinatorLayout) findViewById(R.id.coordinator_layout), msg, duration).show();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before the activity inflates any view, is what lets the Calligraphy
        // default font reach every view in its layouts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void log(String msg) {
        Log.e(this.getClass().getSimpleName(), msg);
    }
}
