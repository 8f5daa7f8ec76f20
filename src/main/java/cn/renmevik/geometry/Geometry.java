package cn.renmevik.geometry;

/**
 * 几何图形基类：点、线、面、线段
 */
public abstract class Geometry {
}
