/*
 * Holds one page of POI records with its 1-based page index and total page count. Only code in
 * this package can build one, and getPoi throws for an index past getCurrentNumPois minus 1.
 */
package cn.renmevik.search;

import java.util.List;

import net.elbedor.search.PoiRcd;

/**
 * 一页兴趣点查询结果；页码从 1 起
 */
public class MKPoiResult {
	private final List<PoiRcd> pois;
	private final int pageIndex;
	private final int numPages;

	MKPoiResult(List<PoiRcd> pois, int pageIndex, int numPages) {
		this.pois = pois;
		this.pageIndex = pageIndex;
		this.numPages = numPages;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getNumPages() {
		return numPages;
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public PoiRcd getPoi(int index) {
		return pois.get(index);
	}

	public List<PoiRcd> getAllPoi() {
		return pois;
	}
}
