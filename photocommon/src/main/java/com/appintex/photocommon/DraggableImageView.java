package com.appintex.photocommon;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its image, then its overlays. A touch makes the overlay under it active and a drag moves
 * that one.
 */
public class DraggableImageView extends ImageView {
    /**
     * Overlays at the positions addOverlayBitmap answers. A deleted one leaves its place empty,
     * so the positions kept by the activity stay valid.
     */
    final List<DraggableBitmap> overlays = new ArrayList<>();
    int active = -1;
    private int dragged = -1;
    private float lastX, lastY;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int addOverlayBitmap(DraggableBitmap bitmap) {
        overlays.add(bitmap);
        active = overlays.size() - 1;
        invalidate();
        return active;
    }

    public void replaceOverlayBitmap(DraggableBitmap bitmap, int position) {
        overlays.set(position, bitmap);
        active = position;
        invalidate();
    }

    /**
     * Answers the position of the deleted overlay, or -1 when none was active.
     */
    public int deleteActiveBitmap() {
        int deleted = active;
        if (active >= 0) {
            overlays.set(active, null);
            active = -1;
            invalidate();
        }
        return deleted;
    }

    /**
     * Makes the top remaining overlay active.
     */
    public void setActiveBitmap() {
        active = overlays.size() - 1;
        while (active >= 0 && overlays.get(active) == null) {
            active--;
        }
    }

    public void removeAll() {
        overlays.clear();
        active = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            if (overlay != null) {
                canvas.drawBitmap(overlay.bitmap, overlay.x, overlay.y, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = -1;
            for (int i = overlays.size() - 1; i >= 0 && dragged < 0; i--) {
                if (overlays.get(i) != null && overlays.get(i).contains(x, y)) {
                    dragged = active = i;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged >= 0) {
            overlays.get(dragged).x += x - lastX;
            overlays.get(dragged).y += y - lastY;
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
