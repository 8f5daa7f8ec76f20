/*
 * Exposes a native longitude/latitude conversion loaded from a shared library.
 */
package smi.sh.cn.CoordTransform;

public class CoordTransform {
    static {
        // Runs at class initialization, before any native call can resolve.
        System.loadLibrary("coordtransform");
    }

    public native static double[] Baidu2WGS84(double lng, double lat);
}
