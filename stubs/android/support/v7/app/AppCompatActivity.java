/*
 * Stand-in for the support library's AppCompatActivity (appcompat-v7), which is served only as an
 * AAR. It hands the toolbar on to the platform's own action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // Builds a new wrapper on each call, where appcompat keeps and returns one ActionBar
        // object.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
