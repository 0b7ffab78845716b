/*
 * Draws a circular sky plot of satellites onto a canvas, with compass rings, a satellite count
 * line, optional dilution-of-precision figures and an optional UTC clock. onDraw reads only the
 * public fields, which callers set beforehand: satellites supplies PositionSample entries, the
 * paints pick colours by signal band and use, and size, height and textSize fix the layout. When
 * at least four entries are marked valid, their bearing and accuracy values feed a least-squares
 * geometry matrix, and its inverse gives PDOP, HDOP and VDOP. Satellites are then drawn in two
 * passes so that those in use sit on top.
 */
package app.gnss;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import linalg.Matrix;

public final class SkyView
extends View {
    /**
     * Raw list; every element is cast to PositionSample, so an element of any other type throws
     * ClassCastException during drawing.
     */
    public ArrayList satellites;
    public boolean showTime;
    public long timeMillis;
    public Paint highUsedPaint;
    public Paint highUnusedPaint;
    public Paint midUsedPaint;
    public Paint midUnusedPaint;
    public Paint lowUsedPaint;
    public Paint lowUnusedPaint;
    public Paint ringPaint;
    public Paint labelPaint;
    public Paint usedLabelPaint;
    public Paint infoPaint;
    public int textSize;
    /**
     * size and height are the pixel dimensions used for layout; nothing in this class sets them,
     * so they must be assigned before the first draw.
     */
    public int size;
    public int height;

    @Override
    public final void onDraw(Canvas canvas) {
        // Layout uses integer division before widening to float; for size 600 and height 800 the
        // centre is (300, 400), the inner ring radius is 100 and the outer ring radius is 200.
        int viewSize = this.size;
        float centerX = viewSize / 2;
        int viewHeight = this.height;
        int halfHeight = viewHeight / 2;
        float centerY = halfHeight;
        int sixth = viewSize / 6;
        float innerRadius = sixth;
        canvas.drawCircle(centerX, centerY, innerRadius, this.ringPaint);
        float outerRadius = viewSize / 3;
        canvas.drawCircle(centerX, centerY, outerRadius, this.ringPaint);
        float top = centerY - outerRadius;
        float bottom = centerY + outerRadius;
        canvas.drawLine(centerX, top, centerX, bottom, this.ringPaint);
        // Runs from x = sixth to size - sixth, which is exactly the outer ring's diameter: 100 to
        // 500 in the example.
        canvas.drawLine(innerRadius, centerY, viewSize - sixth, centerY, this.ringPaint);
        // With textSize 30, lineHeight is 40: N sits 5 px above the ring, S sits 40 px below it,
        // and E and W sit 220 px either side of centre, 10 px below the centre line.
        int lineHeight = this.textSize + 10;
        canvas.drawText("N", centerX, top - lineHeight / 8, this.labelPaint);
        float lineOffset = lineHeight;
        canvas.drawText("S", centerX, bottom + lineOffset, this.labelPaint);
        float sideOffset = viewSize * 2 / 6;
        float halfLine = lineHeight / 2;
        float sideY = lineHeight / 4 + halfHeight;
        canvas.drawText("E", centerX + sideOffset + halfLine, sideY, this.labelPaint);
        canvas.drawText("W", centerX - sideOffset - halfLine, sideY, this.labelPaint);
        Vec3 dop;
        boolean hasDop;
        int inUse;
        int count;
        if (this.satellites != null) {
            count = this.satellites.size();
            int usedCount = 0;
            for (int i = 0; i < count; i++) {
                if (((PositionSample) this.satellites.get(i)).valid) {
                    usedCount++;
                }
            }
            // Four is the minimum because each row solves for three position axes plus a clock
            // term.
            if (usedCount >= 4) {
                double[] elevations = new double[usedCount];
                double[] azimuths = new double[usedCount];
                int k = 0;
                for (int i = 0; i < count; i++) {
                    if (((PositionSample) this.satellites.get(i)).valid) {
                        // bearing is read as elevation and accuracy as azimuth, both in degrees,
                        // which matches how they are plotted further down.
                        elevations[k] = ((PositionSample) this.satellites.get(i)).bearing;
                        azimuths[k] = ((PositionSample) this.satellites.get(i)).accuracy;
                        k++;
                    }
                }
                dop = null;
                if (usedCount >= 4) {
                    try {
                        // One row per used satellite: line-of-sight unit vector and the clock term
                        double[][] rows = new double[usedCount][4];
                        for (int i = 0; i < usedCount; i++) {
                            // Converts degrees to radians; the first three columns are the east,
                            // north and up components of the line of sight.
                            double elevation = elevations[i] * 0.017453292519943295;
                            double azimuth = azimuths[i] * 0.017453292519943295;
                            rows[i][0] = Math.sin(azimuth) * Math.cos(elevation);
                            rows[i][1] = Math.cos(azimuth) * Math.cos(elevation);
                            rows[i][2] = Math.sin(elevation);
                            rows[i][3] = 1.0;
                        }
                        Matrix geometry = new Matrix(rows);
                        int cols = geometry.cols;
                        int rowCount = geometry.rows;
                        Matrix transposed = new Matrix(cols, rowCount);
                        double[][] transposedData = transposed.data;
                        for (int i = 0; i < rowCount; i++) {
                            for (int j = 0; j < cols; j++) {
                                transposedData[j][i] = geometry.data[i][j];
                            }
                        }
                        // Dilution of precision from the diagonal of (A^T A)^-1
                        double[][] covariance = transposed.multiply(geometry).inverse().data;
                        double xx = covariance[0][0];
                        double yy = covariance[1][1];
                        double zz = covariance[2][2];
                        dop = new Vec3();
                        // PDOP uses all three axes, HDOP only the first two and VDOP only the
                        // third; the clock term at [3][3] is ignored.
                        double horizontal = xx + yy;
                        dop.latitude = Math.sqrt(horizontal + zz);
                        dop.longitude = Math.sqrt(horizontal);
                        dop.altitude = Math.sqrt(zz);
                        // A nearly singular geometry can yield non-finite values; those values, or
                        // any RuntimeException from the matrix work, leave dop null so no DOP line
                        // is drawn.
                        if (Double.isNaN(dop.latitude) || Double.isInfinite(dop.latitude)
                                || Double.isNaN(dop.longitude) || Double.isInfinite(dop.longitude)
                                || Double.isNaN(dop.altitude) || Double.isInfinite(dop.altitude)) {
                            dop = null;
                        }
                    } catch (RuntimeException e) {
                        dop = null;
                    }
                }
                hasDop = dop != null;
            } else {
                hasDop = false;
                dop = null;
            }
            inUse = 0;
            // First pass draws unused satellites, second pass draws the ones used in the fix
            for (int pass = 1; pass <= 2; pass++) {
                for (int i = 0; i < count; i++) {
                    Paint paint = pass == 2 ? this.lowUsedPaint : this.lowUnusedPaint;
                    Paint textPaint = pass == 2 ? this.usedLabelPaint : this.labelPaint;
                    PositionSample sample = (PositionSample) this.satellites.get(i);
                    if (sample.valid) {
                        if (pass == 1) {
                            continue;
                        }
                        inUse++;
                    } else if (pass == 2 || sample.accuracy == 0.0f && sample.bearing == 0.0f) {
                        continue;
                    }
                    // speed is treated as signal strength: below 15 gives the low paint at half
                    // size, 15 up to 30 gives the mid paint at three quarters, and 30 or more
                    // gives the high paint at full size; a NaN matches no band and keeps the low
                    // paint at half size.
                    float snr = sample.speed;
                    float scale = 0.5f;
                    if (snr < 15.0) {
                        paint = pass == 2 ? this.lowUsedPaint : this.lowUnusedPaint;
                    } else if (snr >= 15.0 && snr < 30.0f) {
                        paint = pass == 2 ? this.midUsedPaint : this.midUnusedPaint;
                        scale = 0.75f;
                    } else if (snr >= 30.0) {
                        paint = pass == 2 ? this.highUsedPaint : this.highUnusedPaint;
                        scale = 1.0f;
                    }
                    float width = viewSize;
                    // For size 600, a full-size dot has a radius of about 17.1 px and a low-band
                    // dot about 8.6 px.
                    float radius = scale * width / 35.0f;
                    float azimuth = sample.accuracy;
                    // Elevation maps to the distance from the centre, azimuth to the angle
                    float distance = (90.0f - sample.bearing) / 90.0f * width / 3.0f;
                    // Azimuth 0 gives an angle of 180°, so y = centerY - distance (north, up);
                    // azimuth 90 gives sin 1, so x moves right (east), matching the E label.
                    double angle = (180.0f - azimuth) * 0.017453292519943295;
                    float x = (float) Math.sin(angle) * distance + centerX;
                    float y = (float) Math.cos(angle) * distance + centerY;
                    canvas.drawCircle(x, y, radius, paint);
                    int constellation = sample.endIndex;
                    int prn = sample.startIndex;
                    String prefix;
                    // endIndex selects a one-letter prefix and unknown values get none; the label
                    // is the prefix plus startIndex, drawn one line below the dot.
                    switch (constellation) {
                        case 1:
                            prefix = "G";
                            break;
                        case 2:
                            prefix = "S";
                            break;
                        case 3:
                            prefix = "R";
                            break;
                        case 4:
                            prefix = "J";
                            break;
                        case 5:
                            prefix = "C";
                            break;
                        case 6:
                            prefix = "E";
                            break;
                        case 7:
                            prefix = "I";
                            break;
                        default:
                            prefix = "";
                            break;
                    }
                    canvas.drawText(HandyUtils.appendInt(prn, new StringBuilder(prefix)), x, y + radius + lineOffset, textPaint);
                }
            }
        } else {
            inUse = 0;
            count = 0;
            hasDop = false;
            dop = null;
        }
        // count includes entries skipped as position-less, while inUse counts only the valid
        // entries drawn in pass two.
        canvas.drawText(Integer.toString(count) + " satellites (" + Integer.toString(inUse) + " in use)", centerX, lineHeight * 10, this.labelPaint);
        // hasDop is true only when dop is non-null, so the field reads below never meet null.
        if (hasDop) {
            NumberFormat decimalFormat = new DecimalFormat("#.#");
            canvas.drawText("PDOP: " + decimalFormat.format(dop.latitude) + ", HDOP: " + decimalFormat.format(dop.longitude) + ", VDOP: "
                    + decimalFormat.format(dop.altitude), centerX, viewHeight - lineHeight * 4, this.infoPaint);
        }
        if (this.showTime) {
            Date date = new Date(this.timeMillis);
            DateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            // timeMillis is shown as an HH:mm:ss clock in UTC, one line above the DOP line.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            canvas.drawText("GPS time: " + simpleDateFormat.format(date), centerX, viewHeight - lineHeight * 5, this.infoPaint);
        }
    }

    /**
     * Sets no fields; the caller must fill in all public fields before the view draws.
     */
    public SkyView(Context context) {
        super(context);
    }
}
