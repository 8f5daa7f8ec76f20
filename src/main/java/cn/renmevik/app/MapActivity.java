/*
 * Hosts the map screen: on creation it shows the page layout and makes sure one MapFragment sits
 * in its container, then tells that fragment the first time the window gains focus.
 */
package cn.renmevik.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.zaltavan.app.R;

public class MapActivity extends FragmentActivity {
    private MapFragment mapFragment;
    private FragmentManager fragmentManager;
    boolean isAppeared = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main);
        fragmentManager = getFragmentManager();
        init();
    }

    public void init(){
        // A recreated activity gets its map fragment back from the saved state, so it adds none.
        mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.local_map_tab_fragment);
        if (mapFragment != null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        mapFragment = new MapFragment();
        ft.add(R.id.local_map_tab_fragment,mapFragment);
        ft.show(mapFragment);
        ft.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // isAppeared limits the notice to the first focus gain of this activity instance; later
        // focus changes do nothing.
        if ( hasFocus && !isAppeared){
            mapFragment.onWindowFocused();
            isAppeared = true;
        }
    }
}
