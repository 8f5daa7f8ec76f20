/*
 * Contract every symbol meets: serializable, copyable through copy(), and named by getType().
 */
package cn.renmevik.symbol;

import java.io.Serializable;

public interface Symbol extends Serializable {

	Symbol copy() throws Exception;

	String getType();
}
