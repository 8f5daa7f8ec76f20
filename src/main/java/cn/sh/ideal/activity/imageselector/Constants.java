/*
 * Declares one result code and string keys for selection settings: maximum count, single mode,
 * confirmation, position and selected items.
 */
package cn.sh.ideal.activity.imageselector;

public interface Constants
{
	int RESULT_CODE = 18;
	String MAX_SELECT_COUNT = "max_select_count";
	String IS_SINGLE = "is_single";
	String IS_CONFIRM = "is_confirm";
	String POSITION = "position";
	String SELECTED = "selected";
}
