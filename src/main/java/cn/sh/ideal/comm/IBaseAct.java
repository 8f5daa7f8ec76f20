/*
 * Declares what a screen supplies: title, layout id, view setup, listeners and data loading.
 */
package cn.sh.ideal.comm;

import android.os.Bundle;
import android.view.View;

public interface IBaseAct {

    Object getTitles();

    int getContentView();

    void initView(View view, Bundle savedInstanceState);

    void setListener();

    void getData(boolean show);

}
