/*
 * Draws a compass dial sized to the view: a grey ring, a red needle turned by the negated azimuth,
 * and the heading in whole degrees under the ring. Setting azimuth does not redraw anything by
 * itself; the new value shows at the next onDraw.
 */
package app.gnss;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A compass card whose needle points to north for the azimuth the sensors give, with the
 * heading written beneath.
 */
public final class CompassView extends View {
    public int accuracy;
    public float azimuth;
    public float pitch;
    public float roll;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompassView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 80% of the smaller half-side, so the ring fits either way round; a
        // 1000×600 view gives centre (500, 300) and r = 240.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        // Negating the azimuth turns the needle against the device's turn, so it keeps pointing
        // north. With x growing by sin and y shrinking by cos, angle 0 points straight up.
        double north = Math.toRadians(-azimuth);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.sin(north)), cy - (float) (r * Math.cos(north)), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
        // Adding 360 before the modulo brings negative azimuths into range: −90 shows as 270°.
        canvas.drawText(Math.round((azimuth + 360) % 360) + "\u00b0", cx, cy + r + 56, paint);
    }
}
