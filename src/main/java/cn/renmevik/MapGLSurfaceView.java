/*
 * Hosts the GL surface that draws one native map. The constructor creates the map with new_map and
 * starts continuous rendering through the inner renderer, which calls renderBaseMap every frame. A
 * capture works as a hand-off: getBitmap records a region and sets a flag, and the next frame on
 * the GL thread reads those pixels, builds a Bitmap and passes it to the view's listener. onPause
 * only logs and does not call the superclass, while onResume resumes the native map before the
 * superclass.
 */
package cn.renmevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.renmevik.util.DeviceUtil;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.elbedor.jni.JNIMap;

/**
 * Owns one native map created in the constructor; onDestory passes that id to destory_map. The map
 * outlives its surface, which is destroyed and created again while the view lives on.
 */
class MapGLSurfaceView extends GLSurfaceView {
    private MapRenderer mapRenderer = null;
    public int mapId = 0;
    /**
     * Capture request flag plus its region x, y, w, h. getBitmap writes them, and onDrawFrame
     * consumes them.
     */
    private boolean getBitmap = false;
    private int x=0,y=0,w=0,h=0;
    private MapView mapView;

    public MapGLSurfaceView(Context context, AttributeSet attrs,MapView mapView) {
        super(context, attrs);
        Log.e("showtek", "mobile MapGLSurfaceView set render ");
        if(mapRenderer == null){
            // The native map id is obtained before the renderer is attached, so the first frame
            // already has an id to render.
            this.mapId = JNIMap.new_map();
            this.mapRenderer = new MapRenderer();
            this.setRenderer(mapRenderer);// 调用父类的方法设置渲染器
            // onDrawFrame runs repeatedly without requestRender, so refreshMap needs to trigger
            // nothing.
            this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);// 调用GLSurfaceView中的方法
        }
        // The one-argument constructor passes null here, so a capture needs a view built with the
        // three-argument constructor.
        this.mapView = mapView;
    }

    @Override
    public void onPause(){
        Log.e("showtek", " MapGLSurfaceView onPause");
    }

    @Override
    public void onResume(){
        Log.e("showtek", " MapGLSurfaceView onResume");
        // The native map is resumed before the GL thread starts drawing again.
        JNIMap.resume_map(this.mapId);
        super.onResume();
    }

    public void onDestory() {
        Log.e("showtek", "MapGLSurfaceView onDestory");
        JNIMap.destory_map(mapId);
    }

    public MapGLSurfaceView(Context context) {
        this(context, null,null);
    }

    /**
     * Coordinates are cut to int and follow glReadPixels, whose origin is the bottom-left corner
     * of the surface.
     */
    public void getBitmap(float x, float y, int w, int h) {
        getBitmap = true;
        this.x = (int)x;
        this.y = (int)y;
        this.w = w;
        this.h = h;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("showtek", " MapGLSurfaceView surfaceDestroyed");
        super.surfaceDestroyed(holder);
    }

    /**
     * @Description: 绘制地图的渲染器
     */
    private class MapRenderer implements Renderer {

        public Bitmap bitmap;

        public MapRenderer() {

        }
        /**
         * 读取GL表面指定区域的像素并转化为bitmap,w为图像的宽度，h为图像的高度
         *
         */
        private  Bitmap createBitmapFromGLSurface(int x, int y, int w, int h,
                                                  GL10 gl) throws OutOfMemoryError {
            // Two arrays of w*h ints are needed. A large region can throw OutOfMemoryError, which
            // the signature declares.
            int bitmapBuffer[] = new int[w * h];
            int bitmapSource[] = new int[w * h];
            IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
            ((Buffer) intBuffer).position(0);

            try {
                gl.glReadPixels(x, y, w, h, GL10.GL_RGBA,
                        GL10.GL_UNSIGNED_BYTE, intBuffer);
                //GL读出的行序与bitmap相反，需垂直翻转并交换红蓝通道
                int offset1, offset2;
                for (int i = 0; i < h; i++) {
                    offset1 = i * w;
                    // Row i goes to row h-1-i, so the bottom row read from GL becomes the top
                    // bitmap row.
                    offset2 = (h - i - 1) * w;
                    for (int j = 0; j < w; j++) {
                        int texturePixel = bitmapBuffer[offset1 + j];
                        int blue = (texturePixel >> 16) & 0xff;
                        int red = (texturePixel << 16) & 0x00ff0000;
                        // Bytes R,G,B,A read as a little-endian int give 0xAABBGGRR. For opaque
                        // red, 0xFF0000FF yields blue 0 and red 0x00FF0000, and the result is
                        // 0xFFFF0000 in ARGB.
                        int pixel = (texturePixel & 0xff00ff00) | red | blue;
                        bitmapSource[offset2 + j] = pixel;
                    }
                }
            } catch (GLException e) {
                // On a GL error the listener still receives this null from onDrawFrame.
                return null;
            }
            return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Density is refreshed each time the surface size changes.
            DeviceUtil.densityDPI = getResources().getDisplayMetrics().densityDpi;
        }

        /**
         * 第一次被创建的时候会被调用
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.e("showtek", "mobile onSurfaceCreated " + mapId);
        }

        //onSurfaceCreated方法之后，或者GLSurfaceView被唤醒（onResume）之后进行渲染，在该方法中实现图形的绘制，并且绘制是不断执行的
        @Override
        public void onDrawFrame(GL10 gl) {
            // The frame is rendered before any capture, so the read-back shows the current frame.
            JNIMap.renderBaseMap(getMapId());
            if(getBitmap && mapView.mMapViewListener != null){
                bitmap = createBitmapFromGLSurface(x,y,w,h, gl);
                mapView.mMapViewListener.onGetDrawingMapCache(bitmap);
                // Cleared only after delivery; with no listener the request stays pending and runs
                // on a later frame once one is set.
                getBitmap = false;
            }
        }
    }

    public int getMapId() {
        return mapId;
    }

	public void refreshMap() {

	}



}
