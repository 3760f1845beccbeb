/*
 * Constant integer ids named for the item touch helper's drag-scroll and swipe-escape limits.
 */
package android.support.v7.c;

public final class b {
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230823;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131230824;
    public static final int item_touch_helper_swipe_escape_velocity = 2131230825;
}
