/*
 * Holds one shared static list of image URL strings, null until assigned.
 */
package cn.sh.ideal.util;

import java.util.List;

/**
 * 图片地址列表
 **/
public class ImageUrls {
    public static List<String> imgurls;
}
