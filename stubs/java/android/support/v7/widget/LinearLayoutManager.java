/*
 * Stand-in for the support library's LinearLayoutManager (android.support.v7.widget, not served):
 * the RecyclerView stand-in lays its items out vertically, as this manager's default does.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public LinearLayoutManager(Context context) {
	}
}
