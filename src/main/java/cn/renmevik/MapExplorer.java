/*
 * Passes each GestureDetector.OnGestureListener callback unchanged to the listener given at
 * construction and returns its result, adding no handling of its own. MapController places its
 * gesture listener behind it.
 */
package cn.renmevik;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势监听器
 */
class MapExplorer implements GestureDetector.OnGestureListener
{
    /**
     * Each callback calls this without a null check, so it must be non-null.
     */
    private GestureDetector.OnGestureListener onGestureListener;

    protected MapExplorer(GestureDetector.OnGestureListener _onGestureListener)
    {
        onGestureListener = _onGestureListener;
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        return onGestureListener.onDown(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY)
    {
        return onGestureListener.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
        onGestureListener.onLongPress(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY)
    {
        return onGestureListener.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onShowPress(MotionEvent event)
    {
        onGestureListener.onShowPress(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        return onGestureListener.onSingleTapUp(event);
    }
}
