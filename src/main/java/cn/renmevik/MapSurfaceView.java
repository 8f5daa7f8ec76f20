package cn.renmevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.renmevik.layer.Layer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：地图之上的覆盖层容器
 * <p/>
 * 绘制罗盘、比例尺与版权信息
 */
class MapSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Message code shared by refreshMap, refreshMapInternal and mapIsRefreshing; a queued message
     * with this code means a redraw is pending.
     */
    private static final int MSG_REFRESH = 1;

    /**
     * Reassigned in the constructor, so this initial list is replaced before any use.
     */
    protected List<Layer> layers = new ArrayList<Layer>();    //图层管理

    protected Map<Layer, Integer> zOrders = new HashMap<Layer, Integer>();

    private Bitmap mCompassBmp = null;


    private Matrix matrix = new Matrix();
    private Camera camera = new Camera();

    private MapView mapView;


    private PaintFlagsDrawFilter pfdFilter = null;
    private Paint mPaint = null;
    Paint compassPaint = new Paint();

    private int mScaleControlLeft = -1;
    private int mScaleControlTop = 0;
    boolean mScaleControlVisible = true;

    /**
     * Bar lengths in meters, indexed by the integer map scale minus one: scale 1 gives 2000000,
     * scale 18 gives 20. A scale of 19 or more throws IndexOutOfBoundsException, which
     * drawScaleControl catches and then skips the bar.
     */
    private int[] mScaleValue = {2000000, 1000000, 500000, 200000, 200000, 100000, 50000, 20000, 10000,
            5000, 2000, 1000, 500, 200, 200, 100, 50, 20};
    private Paint copyrightPaint;
    private Rect rtCompass;

    /**
     * 用于调度地图刷新
     */
    private Handler handler = new Handler();

    /**
     * Reads the stream to its end and closes it, even though the caller opened it. An exception
     * thrown while reading leaves the stream open.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inputStream.close();
        return bout.toByteArray();
    }


    public Rect getRtCompass() {
        return rtCompass;
    }


    public void setRtCompass(Rect rtCompass) {
        this.rtCompass = rtCompass;
    }


    public MapSurfaceView(Context context, AttributeSet attrs, MapView mapView) {
        super(context, attrs);
        // A translucent surface, stacked as a media overlay, lets the map view underneath show
        // through everywhere this view does not paint.
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderMediaOverlay(true);
        this.mapView = mapView;


        //各图层装载地图层的容器中
        layers = new ArrayList<Layer>();


        copyrightPaint = new Paint();
        copyrightPaint.setStyle(Paint.Style.FILL);
        copyrightPaint.setColor(Color.rgb(80, 80, 80));
        copyrightPaint.setStrokeWidth(1);
        copyrightPaint.setAntiAlias(true);
        copyrightPaint.setTextSize(20);


        try {
            InputStream compass = context.getAssets().open("compass_showmap.png");
            mCompassBmp = BitmapFactory.decodeStream(compass);
            compass.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The compass hit box sits at (10, 50) and takes the bitmap's size. When the asset fails
        // to load, right and bottom are 0, which gives an empty rect that no touch can fall
        // inside.
        rtCompass = new Rect();
        rtCompass.left = 10;
        rtCompass.top = 50;
        if (mCompassBmp == null) {
            rtCompass.right = 0;
            rtCompass.bottom = 0;
        } else {
            rtCompass.right = rtCompass.left + mCompassBmp.getWidth();
            rtCompass.bottom = rtCompass.top + mCompassBmp.getHeight();
        }

        pfdFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        compassPaint.setAntiAlias(true);

        getHolder().addCallback(this);

        // Faint grey with alpha 155, used for the rings around the compass.
        exColor = Color.argb(155, 204, 204, 204);

    }

    public MapSurfaceView(Context context) {
        // Passes a null MapView. Drawing and compass touches dereference mapView, so this instance
        // must not be drawn or touched.
        this(context, null, null);
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Both surface callbacks force a redraw, so a new or resized surface gets the overlay at
        // once instead of waiting for the next map refresh.
        refreshMap(true);
    }


    public void surfaceCreated(SurfaceHolder holder) {
        refreshMap(true);
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("surfaceDestroyed", "surfaceDestroyed");
    }

    /**
     * 刷新地图显示
     */
    protected void refreshMap(final boolean force) {
        // Without force, a refresh that is already queued is kept and no second one is posted, so
        // bursts of calls collapse into one redraw. With force, the pending message is replaced.
        if (!handler.hasMessages(MSG_REFRESH) || force == true) {
            handler.removeMessages(MSG_REFRESH);
            Message message = Message.obtain(handler, new Runnable() {
                public void run() {
                    refreshMapInternal(force);
                }
            });
            // The Runnable becomes the message's callback, and the what code lets hasMessages and
            // removeMessages find it.
            message.what = MSG_REFRESH;
            handler.sendMessage(message);
        }
    }

    /**
     * 执行该方法的方式是通过在主线程里
     *
     * @param force
     */
    private void refreshMapInternal(boolean force) {
        // Drops any refresh posted after this one was queued, because this draw already shows the
        // latest state.
        handler.removeMessages(MSG_REFRESH);
        SurfaceHolder surfaceHolder = getHolder();


        synchronized (surfaceHolder) {
            // lockCanvas returns null when the surface is not ready, for example after
            // surfaceDestroyed. In that case the frame is skipped.
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //与底图重叠显示，采用透明色清空
                    drawOverMap(canvas);
                } finally {
                    // Unlocking in finally posts the canvas even if drawing throws, so the surface
                    // is never left locked.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * 绘制罗盘、比例尺与版权信息
     *
     * @param canvas
     */
    private void drawOverMap(Canvas canvas) {
        Layer layer;

        // The catch tolerates the list shrinking during the loop.
        for (int i = 0; i < layers.size(); i++) {
            try {
                layer = layers.get(i);

                canvas.save();
                canvas.restore();

            } catch (IndexOutOfBoundsException e) {
            }
        }
        drawCompass(canvas);
        drawScaleControl(canvas);
        canvas.save();
        canvas.drawText(mapView.getMapProvider().getCopyright(), 2, getHeight() - 5, copyrightPaint);
        canvas.restore();
    }

    private void drawScaleControl(Canvas canvas) {
        try {
            if (mScaleControlVisible == false) return;
            // A negative scale, a scale below 1, or NaN returns here. This guards the index - 1
            // lookup below against going negative.
            if (!(mapView.getScale() >= 1.0)) return;


            Paint scaleControlPaint = new Paint();

            int index = (int) mapView.getScale();
            int disnace = mScaleValue[index - 1];
            double itemScale = mapView.getResolution();
            // The bar length in pixels is the meters in the table divided by the resolution. For
            // example, 500 m at 2.0 gives 250 px.
            int len = (int) (disnace / itemScale);
            // Anchored near the bottom. Note that px2dp returns 220 on 2.0-density screens but
            // 110/density otherwise.
            int topPosition = (int) (this.mScaleControlTop + getHeight() - px2dp(getContext(), 110));
            int leftPosition = 20;


            // An explicit left position is used only when it lies within the view width. Otherwise
            // the bar starts at 20 px.
            if (mScaleControlLeft >= 0 && mScaleControlLeft <= getWidth()) {
                leftPosition = mScaleControlLeft + 3;
            }

            // In the left half the bar grows to the right of the anchor; in the right half it
            // grows to the left, so it stays on screen.
            if (leftPosition < getWidth() / 2) {
                scaleControlPaint.setStrokeWidth(6);
                scaleControlPaint.setColor(Color.WHITE);
                // A wide white stroke drawn first, and then the narrower black stroke on top,
                // leaves a white outline around a black bar and its end ticks.
                canvas.drawLine(leftPosition, topPosition, leftPosition + len, topPosition, scaleControlPaint);

                scaleControlPaint.setColor(Color.WHITE);
                scaleControlPaint.setStrokeWidth(5);
                canvas.drawLine(leftPosition, topPosition + 3, leftPosition, topPosition - 8, scaleControlPaint);
                canvas.drawLine(leftPosition + len, topPosition + 3, leftPosition + len, topPosition - 8, scaleControlPaint);

                scaleControlPaint.setColor(Color.BLACK);
                scaleControlPaint.setStrokeWidth(3);
                canvas.drawLine(leftPosition, topPosition + 2, leftPosition, topPosition - 7, scaleControlPaint);
                canvas.drawLine(leftPosition + len, topPosition + 2, leftPosition + len, topPosition - 7, scaleControlPaint);

                scaleControlPaint.setStrokeWidth(4);
                scaleControlPaint.setColor(Color.BLACK);
                canvas.drawLine(leftPosition, topPosition, leftPosition + len, topPosition, scaleControlPaint);

                String disanceText;
                if (disnace < 1000) {
                    disanceText = disnace + "米";
                } else {
                    // Integer division, so 2000 shows as 2 km. Every table value of 1000 or more
                    // is a whole multiple of 1000, so nothing is lost.
                    disanceText = disnace / 1000 + "公里";
                }

                int textLength = (int) copyrightPaint.measureText(disanceText);
                leftPosition = leftPosition + len / 2 - textLength / 2;
                topPosition = topPosition - 10;

                {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                    paint.setColor(Color.rgb(255, 255, 255));
                    int span = 1;


                    // Eight copies offset by 1 px in white form a halo. The grey text drawn last
                    // on top stays readable over the map.
                    canvas.drawText(disanceText, leftPosition - span, topPosition, paint);
                    canvas.drawText(disanceText, leftPosition + span, topPosition, paint);
                    canvas.drawText(disanceText, leftPosition, topPosition - span, paint);
                    canvas.drawText(disanceText, leftPosition, topPosition + span, paint);
                    canvas.drawText(disanceText, leftPosition + span, topPosition + span, paint);
                    canvas.drawText(disanceText, leftPosition - span, topPosition - span, paint);
                    canvas.drawText(disanceText, leftPosition + span, topPosition - span, paint);
                    canvas.drawText(disanceText, leftPosition - span, topPosition + span, paint);
                    canvas.drawText(disanceText, leftPosition, topPosition, copyrightPaint);

                }
            } else {
                scaleControlPaint.setStrokeWidth(6);
                scaleControlPaint.setColor(Color.WHITE);
                canvas.drawLine(leftPosition, topPosition, leftPosition - len, topPosition, scaleControlPaint);

                scaleControlPaint.setColor(Color.WHITE);
                scaleControlPaint.setStrokeWidth(5);
                canvas.drawLine(leftPosition, topPosition + 3, leftPosition, topPosition - 8, scaleControlPaint);
                canvas.drawLine(leftPosition - len, topPosition + 3, leftPosition - len, topPosition - 8, scaleControlPaint);

                scaleControlPaint.setColor(Color.BLACK);
                scaleControlPaint.setStrokeWidth(3);
                canvas.drawLine(leftPosition, topPosition + 2, leftPosition, topPosition - 7, scaleControlPaint);
                canvas.drawLine(leftPosition - len, topPosition + 2, leftPosition - len, topPosition - 7, scaleControlPaint);

                scaleControlPaint.setStrokeWidth(4);
                scaleControlPaint.setColor(Color.BLACK);
                canvas.drawLine(leftPosition, topPosition, leftPosition - len, topPosition, scaleControlPaint);

                String disanceText;
                if (disnace < 1000) {
                    disanceText = disnace + "米";
                } else {
                    disanceText = disnace / 1000 + "公里";
                }
                int textLength = (int) copyrightPaint.measureText(disanceText);
                // The bar extends leftward here, so its midpoint is len / 2 to the left of the
                // anchor.
                leftPosition = leftPosition - len / 2 - textLength / 2;
                topPosition = topPosition - 10;

                {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                    paint.setColor(Color.rgb(255, 255, 255));
                    int span = 1;

                    canvas.drawText(disanceText, leftPosition - span, topPosition, paint);
                    canvas.drawText(disanceText, leftPosition + span, topPosition, paint);
                    canvas.drawText(disanceText, leftPosition, topPosition - span, paint);
                    canvas.drawText(disanceText, leftPosition, topPosition + span, paint);
                    canvas.drawText(disanceText, leftPosition + span, topPosition + span, paint);
                    canvas.drawText(disanceText, leftPosition - span, topPosition - span, paint);
                    canvas.drawText(disanceText, leftPosition + span, topPosition - span, paint);
                    canvas.drawText(disanceText, leftPosition - span, topPosition + span, paint);
                    canvas.drawText(disanceText, leftPosition, topPosition, copyrightPaint);

                }
            }

        } catch (IndexOutOfBoundsException e) {

            return;
        }
    }


    int exColor;

    private void drawCompass(Canvas canvas) {
        if (mCompassBmp == null) return;

        if (mapView.getCompassVisible() == false) {
            return;
        }

        // Tilts the compass about the X axis to match the map's overlook angle. It is
        // pre-translated to the bitmap center and then shifted back, so the tilt pivots around the
        // middle.
        int nOverlooking = mapView.getOverlooking();

        camera.save();
        matrix.reset();
        camera.rotateX(-nOverlooking);
        camera.getMatrix(matrix);
        camera.restore();

        //rotate
        matrix.preTranslate(-mCompassBmp.getWidth() / 2,
                -mCompassBmp.getHeight() / 2);
        matrix.postTranslate(mCompassBmp.getWidth() / 2,
                mCompassBmp.getHeight() / 2);

        // Turns the compass opposite to the map rotation, so its needle keeps pointing to map
        // north.
        matrix.preRotate((-mapView.getnRotation()),
                mCompassBmp.getWidth() / 2, mCompassBmp.getHeight() / 2);


        // A new bitmap is allocated on every draw. The transformed compass is rendered into it,
        // then blitted at the rtCompass origin.
        Bitmap subBitmap = Bitmap.createBitmap(mCompassBmp.getWidth(), mCompassBmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas subCanvas = new Canvas(subBitmap);
        compassPaint.setColor(exColor);
        compassPaint.setAlpha(255);

        compassPaint.setStyle(Paint.Style.STROKE);
        // The rings and the translucent fill are drawn on the main canvas before the compass
        // bitmap, so they sit underneath it.
        canvas.drawCircle(rtCompass.centerX(), rtCompass.centerY(), mCompassBmp.getHeight() / 2 + 3, compassPaint);

        canvas.drawCircle(rtCompass.centerX(), rtCompass.centerY(), mCompassBmp.getHeight() / 2 + 5, compassPaint);


        compassPaint.setAlpha(150);
        compassPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(rtCompass.centerX(), rtCompass.centerY(), mCompassBmp.getHeight() / 2 + 3, compassPaint);


        subCanvas.setDrawFilter(pfdFilter);
        subCanvas.drawBitmap(mCompassBmp, matrix, mPaint);
        subCanvas.save(Canvas.ALL_SAVE_FLAG);
        subCanvas.restore();
        canvas.drawBitmap(subBitmap, rtCompass.left,
                rtCompass.top, null);
        compassPaint.setAlpha(200);
        compassPaint.setColor(Color.WHITE);
        compassPaint.setStyle(Paint.Style.FILL);
        // The white dot with a grey outline marks the center of the compass.
        canvas.drawCircle(rtCompass.centerX(), rtCompass.centerY(), 3, compassPaint);
        compassPaint.setStyle(Paint.Style.STROKE);
        compassPaint.setColor(Color.GRAY);
        canvas.drawCircle(rtCompass.centerX(), rtCompass.centerY(), 4, compassPaint);


    }


    /**
     * 使用了Handler机制 当地图层刷新，则产生等待图层刷新，通过Handler来判断当前地图是否在刷新状态
     *
     * @return
     */
    protected boolean mapIsRefreshing() {
        // True while a refresh message is still queued, meaning it has not yet run.
        return handler.hasMessages(MSG_REFRESH);
    }

    private Rect getCompassRect() {
        return rtCompass;
    }


    protected void setCompassRect(Rect rtCompassRect) {
        rtCompass = rtCompassRect;
    }

    /**
     * Returns true only when the touch lands inside the compass while rotation gestures are
     * enabled. It then animates the rotation back to 0.
     */
    protected boolean onCompassTouchEvent(MotionEvent event) {
        if (mCompassBmp == null) {
            return false;
        }
        if (mapView.isRotationGesturesEnabled() == false) {
            return false;
        }


        Rect compassRect = getCompassRect();
        if (compassRect == null) {
            return false;
        }
        if (compassRect.contains((int) event.getX(), (int) event.getY()) == false) {
            return false;
        }

        int startRotation = mapView.getnRotation();
        //加动画
        this.mapView.getMapController().getAnimateDraggingMapThread().startRotationAnimation(startRotation, 0);

        // 在新线程中切换地图模式
        int nMapMode = mapView.getMapMode();
        // 3D mode switches to 2D on a separate thread.
        if (nMapMode == MapView.LAYER_3D) {
            new Thread(new Runnable() {

                public void run() {
                    mapView.setMapMode(MapView.LAYER_2D);
                }
            }).start();
        }
        return true;

    }

    public void release() {
        try {
            getHolder().getSurface().getClass().getMethod("release").invoke(getHolder().getSurface());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.0 the result equals pxValue unchanged. At any other density it is pxValue /
        // density.
        return (scale == 2.0F ? pxValue * 2.0F : pxValue) / scale;
    }


}
