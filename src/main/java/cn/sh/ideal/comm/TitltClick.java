/*
 * Callback pair for two-button title setters; each gets the layout and clicked view.
 */
package cn.sh.ideal.comm;

import android.view.View;

public interface TitltClick {
	void clickLeft(TitleLayout titleLayout, View v);

	void clickRight(TitleLayout titleLayout, View v);
}
