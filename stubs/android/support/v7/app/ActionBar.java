/*
 * Stand-in for the support library's ActionBar (appcompat-v7), over the platform's action bar.
 * a(boolean) is the shrunk name under which the app calls setDisplayHomeAsUpEnabled.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
