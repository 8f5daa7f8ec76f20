/*
 * One callback for a POI page, its search type and an error code.
 */
package cn.renmevik.search;

/**
 * 兴趣点查询结果的回调（主线程），error 为 0 表示成功
 */
public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult res, int type, int error);
}
