/*
 * Plain holder with public fields: an int result that defaults to 1, an xml string and a tag.
 */
package cn.sh.ideal.bean;

public class HotLineHttpResponse {
	public int result = 1;
	public String xml;
	public String tag;
}
