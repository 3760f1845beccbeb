/*
 * Pairs an attribute array for RecyclerView with index constants, where each index is a position
 * in that array.
 */
package android.support.v7.c;

public final class d {
    public static final int RecyclerView_android_orientation;
    public static final int RecyclerView_layoutManager;
    public static final int RecyclerView_reverseLayout;
    public static final int RecyclerView_spanCount;
    public static final int RecyclerView_stackFromEnd;
    public static final int[] RecyclerView;

    static {
        RecyclerView_android_orientation = 0;
        RecyclerView_layoutManager = 1;
        RecyclerView_reverseLayout = 3;
        RecyclerView_spanCount = 2;
        RecyclerView_stackFromEnd = 4;
        // Order matters: spanCount is index 2 and reverseLayout index 3, so these are the third
        // and fourth entries and must stay there.
        RecyclerView = new int[]{16842948, 2130772206, 2130772207, 2130772208, 2130772209};
    }
}
