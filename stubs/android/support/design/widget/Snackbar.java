/*
 * Stand-in for the design library's Snackbar, which is served only as an AAR. It shows a bar with
 * the message and the action's button at the bottom of the screen that holds the view.
 */
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;

    private static final long LONG_DURATION_MS = 2750;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final Button actionButton;
    private final int duration;

    private Snackbar(ViewGroup parent, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        actionButton = new Button(parent.getContext());
        actionButton.setVisibility(View.GONE);
    }

    public static Snackbar make(View view, int resId, int duration) {
        View content = view.getRootView().findViewById(android.R.id.content);
        Snackbar snackbar = new Snackbar((ViewGroup) (content != null ? content : view), duration);
        TextView message = new TextView(view.getContext());
        message.setText(resId);
        message.setTextColor(Color.WHITE);
        snackbar.bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        snackbar.bar.addView(snackbar.actionButton);
        return snackbar;
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        actionButton.setText(resId);
        // A click only runs the listener. The design library's Snackbar also dismisses the bar
        // after its action is clicked.
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, LONG_DURATION_MS);
        }
    }

    public void dismiss() {
        parent.removeView(bar);
    }
}
