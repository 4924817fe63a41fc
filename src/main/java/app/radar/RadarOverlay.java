/*
 * Fetches WMS weather imagery for the visible part of a GoogleMap and plays the returned frames as
 * a looping animation of ground overlays. loadLayer turns the camera's visible region into a pixel
 * size and a Mercator bounding box, builds the request URL from buildLayerSpec, and passes it to
 * RadarImageLoader. The loader's callback reaches applyFrames, which replaces the overlays with
 * new hidden ones. Handler message 100 drives showNextFrame, which reschedules itself; message 200
 * reruns loadLayer once twenty minutes have passed since the last load. The frames lock guards the
 * overlay list, the frame times, the index and the time view, and release drops the map, so a
 * later loadLayer returns at once.
 */
package app.radar;

import kotlin.Unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import renrovia.noaaweather.NoaaWeather;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

import weather.Logger;

public class RadarOverlay
{
    private static final String logTag = "RadarOverlay";

    private GoogleMap map;
    private LatLngBounds bounds;

    private ProgressBar progressBar = null;
    private RadarImageLoader loader = new RadarImageLoader();
    private ImageView legendView;
    private int placeholder;

    /**
     * Created with no Looper argument, so it runs on the thread that built this object. Message
     * 100 advances the animation, and message 200 repeats the last request using the stored
     * layerType and cached values.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    // next image
                    showNextFrame();
                    break;
                case 200:
                    // re-request new frames
                    loadLayer(layerType, cached);
                    break;
            }
        }
    };

    /**
     * Remembered from the last loadLayer call, so the reload message can repeat that request.
     */
    private int layerType = 0;
    private boolean cached;
    private long lastRefresh = 0;

    /**
     * frames and frameTimes are parallel lists: the time at an index belongs to the overlay at the
     * same index, and frameIndex points at the overlay now shown.
     */
    private final ArrayList<GroundOverlay> frames = new ArrayList<>();
    private final ArrayList<Time> frameTimes;
    private int frameIndex = 0;

    private TextView timeView = null;
    private Context context;
    /**
     * The in-flight load job, cancelled before each new load and on release.
     */
    private Job pending = null;

    public RadarOverlay(Context context, GoogleMap map)
    {
        this.context = context;
        this.map = map;
        frameTimes = new ArrayList<>();
    }

    private void cancelPending()
    {
        if (pending != null)
        {
            pending.cancel((CancellationException) null);
        }
    }

    // spherical (EPSG:3857) mercator coordinates in meters
    private static double[] toMercator(LatLng in)
    {
        // Scales degrees to meters by half the Earth's circumference over 180, so longitude 180
        // gives x = 20037508.34.
        double x = in.longitude * 2.0037508342789244E07 / 180.0;
        // y is ln(tan((lat+90)·π/360)), turned from radians to degrees by dividing by π/180 and
        // then scaled like x. For latitude 0, tan(π/4) = 1, so y = 0.
        double y = Math.log(Math.tan((in.latitude + 90.0) * Math.PI / 360.0)) / 0.017453292519943295
                * 2.0037508342789244E07 / 180.0;
        return new double[]{ x, y };
    }

    // layer types: 1 = NEXRAD radar, 2 = satellite, 3 = wind, 4 = warnings
    private static LayerSpec buildLayerSpec(Context context, int layerType)
    {
        // Used when layerType is not 1 to 4. In that case layerName and style stay empty.
        String format = "https://geo.weather.gc.ca/geomet/?service=WMS&request=GetMap&version=1.1.1&srs=EPSG:3857&layers=%s&styles=%s&transparent=TRUE&format=image/png";
        String layerName = "";
        String style = "";
        // Passed unchanged to the loader as spec.size.
        int size = 5;
        String legendURL = null;

        switch (layerType)
        {
            case 1:
                // The doubled %% signs survive String.format as literal %2F, %3B and %20. The
                // first %s puts layerName into the path (nexrad/n0q-t.cgi), and the second puts
                // style into the layers parameter.
                format = "https://mesonet.agron.iastate.edu/cgi-bin/wms/%s.cgi?service=wms&version=1.1.1&request=GetMap&layers=%s&srs=EPSG:3857&Format=image%%2Fpng%%3B%%20mode%%3D8bit&transparent=true";
                layerName = "nexrad/n0q-t";
                style = "nexrad-n0q-wmst";
                size = 5;
                legendURL = "https://nowcoast.noaa.gov/geoserver/observations/weather_radar/ows?service=WMS&version=1.3.0&request=GetLegendGraphic&format=image%2Fpng&width=272&height=21&layer=conus_base_reflectivity_mosaic";
                break;

            case 3:
                format = "https://geo.weather.gc.ca/geomet/?service=WMS&request=GetMap&version=1.1.1&srs=EPSG:3857&layers=%s&styles=%s&transparent=TRUE&format=image/png";
                layerName = "GDPS.ETA_UU";
                style = NoaaWeather.getUnitSystem() == 0 ? "WINDARROW" : "WINDARROWKMH";
                size = 180;
                legendURL = String.format("https://geo.weather.gc.ca/geomet?version=1.3.0&service=WMS&request=GetLegendGraphic&sld_version=1.1.0&layer=%s&format=image/png&STYLE=%s",
                        layerName, style);
                break;

            // No legend URL is set here, so legendURL stays null and loadLegend clears the legend
            // view.
            case 2:
                format = "https://nowcoast.noaa.gov/geoserver/observations/satellite/ows?service=wms&version=1.3.0&request=GetMap&layers=%s&styles=%s&crs=EPSG:3857&Format=image/png8&transparent=true";
                layerName = "global_longwave_imagery_mosaic";
                style = "reflectance";
                size = 60;
                break;

            case 4:
                format = "https://mapservices.weather.noaa.gov/eventdriven/services/WWA/watch_warn_adv/MapServer/WMSServer?service=wms&version=1.3.0&request=GetMap&layers=%s&styles=%s&crs=EPSG:3857&Format=image/png8&transparent=true";
                layerName = "1";
                style = "default";
                size = 1;
                legendURL = "https://mapservices.weather.noaa.gov:443/eventdriven/services/WWA/watch_warn_adv/MapServer/WMSServer?request=GetLegendGraphic&version=1.3.0&format=image/png&layer=1";
                break;
        }
        // Width, height and bbox are added later by loadLayer.
        String url = String.format(format, layerName, style);
        return new LayerSpec(url, legendURL, size);
    }

    /**
     * Adapts the Kotlin callback, which must return Unit.
     */
    private Unit onFrames(List<RadarFrame> images)
    {
        applyFrames(images);
        return Unit.INSTANCE;
    }

    /**
     * Replaces all overlays with new hidden ones placed on the bounds from the last loadLayer. A
     * null list leaves the old overlays in place, while an empty list removes them and adds none.
     * In both cases the progress bar max becomes 0 and a toast is shown.
     */
    private void applyFrames(List<RadarFrame> images)
    {
        if (progressBar != null)
        {
            progressBar.setIndeterminate(false);
            if (images == null || images.size() == 0)
            {
                progressBar.setMax(0);
                if (context != null)
                {
                    Toast.makeText(context, "Error loading imagery.", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                progressBar.setMax(100);
            }
        }
        if (images != null)
        {
            synchronized (frames)
            {
                for (GroundOverlay layer : frames)
                {
                    layer.remove();
                }
                frames.clear();
                frameTimes.clear();
                for (RadarFrame frame : images)
                {
                    frames.add(map.addGroundOverlay(new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(frame.getImage())).anchor(0.0f, 1.0f).positionFromBounds(bounds).transparency(0.3f).visible(false)));
                    frameTimes.add(frame.getTime());
                }
                // The index restarts at 0, so the next showNextFrame call shows the second frame
                // first.
                frameIndex = 0;
            }
        }
    }

    /**
     * Hides the current overlay, moves the index forward with wraparound and shows the next one.
     * With a single frame it is never hidden. It always queues the next message 100, even when
     * there are no frames, so cycling keeps going until stopCycling is called. For example, with 3
     * frames and index 2, the index wraps to 0 and that frame stays for 1000 ms instead of 500.
     */
    private void showNextFrame()
    {
        int nextDelay = 500;
        synchronized (frames)
        {
            if (frames.size() > 0)
            {
                if (frames.size() > 1)
                {
                    GroundOverlay layer = frames.get(frameIndex);
                    layer.setVisible(false);
                }
                frameIndex++;
                if (frameIndex >= frames.size())
                {
                    frameIndex = 0;
                }
                GroundOverlay layer = frames.get(frameIndex);
                if (layer != null)
                {
                    layer.setVisible(true);
                }
                String sTime = DateFormat.getInstance().format(new Date(frameTimes.get(frameIndex).toMillis(false)));
                if (timeView != null)
                {
                    timeView.setText(sTime);
                }
                if (frameIndex == 0)
                {
                    nextDelay = 1000;
                }
                // 1,200,000 ms is 20 minutes. loadLayer resets lastRefresh, so the reload is
                // requested once per period.
                if (System.currentTimeMillis() >= (lastRefresh + 1200000))
                {
                    handler.sendEmptyMessage(200);
                }
            }
        }
        handler.sendEmptyMessageDelayed(100, nextDelay);
    }

    /**
     * Runs under the frames lock so it cannot overlap with showNextFrame or applyFrames. After
     * this, loadLayer returns early because map is null.
     */
    public void release()
    {
        synchronized (frames)
        {
            cancelPending();
            stopCycling();

            clearFrames();
            map = null;
            progressBar = null;
            loader = null;
            timeView = null;
            context = null;
        }
    }

    public int getPlaceholder()
    {
        return placeholder;
    }

    /**
     * Cancels any earlier load before checking map, so a stale result cannot arrive after a new
     * request.
     */
    public void loadLayer(int layerType, boolean cached)
    {
        cancelPending();
        if (map == null)
        {
            // no map object
            return;
        }
        Projection mapView = map.getProjection();
        this.layerType = layerType;
        this.bounds = mapView.getVisibleRegion().latLngBounds;
        this.cached = cached;

        // Types 0 or below, and type 5, only remove the current overlays.
        if (this.layerType <= 0 || this.layerType == 5)
        {
            // clear the layers
            clearFrames();
            return;
        }
        // layer boundaries may need to be changed to fit screen (for dateline zoom)
        LatLng northWest = mapView.getVisibleRegion().farLeft;
        LatLng southEast = mapView.getVisibleRegion().nearRight;
        // The west edge lying east of the east edge means the view crosses the antimeridian. For
        // example, a view from 170 to -170 becomes -179.999999 to -170, and bounds is rebuilt to
        // match.
        if (northWest.longitude > southEast.longitude)
        {
            northWest = new LatLng(northWest.latitude, -179.999999);
            this.bounds = new LatLngBounds(new LatLng(southEast.latitude, northWest.longitude),
                    new LatLng(northWest.latitude, southEast.longitude));
        }
        // half the screen size, with the larger side capped at 2048 pixels
        Point topLeft = mapView.toScreenLocation(northWest);
        Point bottomRight = mapView.toScreenLocation(southEast);
        // Requests half the screen span in pixels. For example, a 5000x2000 span gives 2500x1000,
        // and the scale 2048/2500 = 0.8192 gives 2048x819. The compound assignments truncate back
        // to int.
        int width = (bottomRight.x - topLeft.x) / 2;
        int height = (bottomRight.y - topLeft.y) / 2;
        double scale;
        if (width > height && width > 2048)
        {
            scale = 2048.0 / width;
            width *= scale;
            height *= scale;
        }
        else if (height > width && height > 2048)
        {
            scale = 2048.0 / height;
            width *= scale;
            height *= scale;
        }
        double[] start = toMercator(northWest);
        double[] end = toMercator(southEast);
        // bbox is minx,miny,maxx,maxy in meters
        LayerSpec spec = buildLayerSpec(context, this.layerType);
        // Locale.US keeps the decimal point a period. The bbox is west x, south y, east x, north
        // y, taken from start and end.
        String url = String.format(Locale.US, "%s&width=%d&height=%d&bbox=%f,%f,%f,%f", spec.url,
                width, height, start[0], end[1], end[0], start[1]);
        // refresh and next are chosen per layer type and passed straight to the loader. Cached
        // loads force both to 0.
        int refresh = 0;
        int next = 0;
        lastRefresh = System.currentTimeMillis();
        if (this.layerType == 1)
        {
            refresh = 60;
            next = 10;
        }
        else if (this.layerType == 3)
        {
            refresh = -720;
            next = 180;
        }
        else if (this.layerType == 4)
        {
            refresh = 0;
            next = 0;
        }
        else
        {
            refresh = 300;
            next = 60;
        }
        if (this.cached)
        {
            refresh = 0;
            next = 0;
        }
        // Stays indeterminate until applyFrames runs.
        progressBar.setIndeterminate(true);
        pending = loader.loadImages(url, spec.size, refresh, next, images -> onFrames(images));

        // legend
        loadLegend(spec.legendURL);
    }

    /**
     * Does nothing without a legend view. Glide sizes the image to placeholder, fades it with
     * AlphaTransformation and fits it centered. A null or empty URL clears the image instead.
     */
    public void loadLegend(String legendURL)
    {
        if (legendView != null)
        {
            if (!TextUtils.isEmpty(legendURL))
            {
                Logger.debug(logTag, String.format("loading legend: %s", legendURL));
                Glide.with(context).load(legendURL).override(placeholder).transform(new AlphaTransformation()).fitCenter().into(legendView);
            }
            else
            {
                legendView.setImageDrawable(null);
            }
        }
    }

    /**
     * Removes only queued message 100; a queued reload message 200 still runs.
     */
    public void stopCycling()
    {
        handler.removeMessages(100);
    }

    /**
     * Posts only when none is queued, because each showNextFrame run queues exactly one follow-up
     * and a second post would start a parallel loop.
     */
    public void startCycling()
    {
        if (!handler.hasMessages(100))
        {
            handler.sendEmptyMessage(100);
        }
    }

    public void setLegendView(ImageView legendView)
    {
        this.legendView = legendView;
    }

    /**
     * Reloads the legend for the current layer at the new size.
     */
    public void setPlaceholder(int placeholder)
    {
        this.placeholder = placeholder;
        loadLegend(buildLayerSpec(context, layerType).legendURL);
    }

    public void setProgressBar(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    /**
     * Locked because showNextFrame reads timeView under the same lock.
     */
    public void setTimeView(TextView timeView)
    {
        synchronized (frames)
        {
            this.timeView = timeView;
        }
    }

    /**
     * frameIndex is left as is. With the lists empty, showNextFrame skips its work until
     * applyFrames resets the index.
     */
    public void clearFrames()
    {
        synchronized (frames)
        {
            for (GroundOverlay layer : frames)
            {
                layer.setVisible(false);
                layer.remove();
            }
            frames.clear();
            frameTimes.clear();
        }
    }

    /**
     * Redraws an image at alpha 192 of 255, about 75% opacity, onto an ARGB_8888 bitmap taken from
     * Glide's pool or created new.
     */
    private static class AlphaTransformation extends BitmapTransformation
    {
        private static final String key = AlphaTransformation.class.getName();
        /**
         * The class name is the cache key. With equals and hashCode based only on the class, all
         * instances count as the same transformation for Glide's caches.
         */
        private static final byte[] keyBytes = key.getBytes(Key.CHARSET);

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest)
        {
            messageDigest.update(keyBytes);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
        {
            final Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = pool.get(outWidth, outHeight, config);
            if (bitmap == null)
            {
                bitmap = Bitmap.createBitmap(outWidth, outHeight, config);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint();
            p.setAlpha(192);
            canvas.drawBitmap(toTransform, 0.0f, 0.0f, p);
            bitmap.setHasAlpha(true);
            return bitmap;
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof AlphaTransformation;
        }

        @Override
        public int hashCode()
        {
            return key.hashCode();
        }
    }

    /**
     * Groups the request URL, the legend URL (null when the layer has none) and the size value for
     * the loader.
     */
    private static class LayerSpec
    {
        String url;
        String legendURL;
        int size;

        public LayerSpec(String url, String legendURL, int size)
        {
            this.url = url;
            this.legendURL = legendURL;
            this.size = size;
        }
    }
}
