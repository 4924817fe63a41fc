/*
 * Holds one fetched map image and an optional timestamp for a single animation frame.
 */
package app.radar;

import android.graphics.Bitmap;
import android.text.format.Time;

public final class RadarFrame
{
    Bitmap image;
    Time time = null;

    public RadarFrame(Bitmap bitmap)
    {
        this.image = bitmap;
    }

    public Bitmap getImage()
    {
        return image;
    }

    public Time getTime()
    {
        return time;
    }

    /**
     * Copies the given time into a fresh Time, so later changes to the caller's object leave this
     * frame unchanged.
     */
    public void setTime(Time time)
    {
        this.time = new Time();
        this.time.set(time);
    }
}
