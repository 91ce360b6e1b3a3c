/*
 * Turns horizontal flings on a view into onSwipeLeft or onSwipeRight calls, for subclasses to
 * override.
 */
package info.syviren.binaural.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps later events flowing to the detector, without which
            // onFling never fires.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // Needs horizontal dominance, more than 100 pixels of travel and over 100 of
            // horizontal velocity; for example diffX -150 with diffY 40 is a left swipe, while any
            // mostly vertical fling returns false and is not consumed.
            if (Math.abs(diffX) > Math.abs(diffY)) { // Horizontal swipe
                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
        // Método a sobrescribir para manejar el swipe hacia la derecha
    }

    public void onSwipeLeft() {
        // Método a sobrescribir para manejar el swipe hacia la izquierda
    }
}
