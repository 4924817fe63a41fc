/*
 * Plugs the app's shared OkHttp client into Glide's loader registry when Glide starts.
 */
package renrovia.noaaweather.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;

import renrovia.noaaweather.NoaaWeather;

/**
 * Registers an OkHttp based loader for Glide URLs, using the app's HTTP client.
 */
@GlideModule
public class OkHttpGlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(@NonNull Context context,
            @NonNull Glide glide, @NonNull Registry registry) {
        // replace drops Glide's default loader for this model and data pair instead of adding a
        // second one, so every GlideUrl-to-InputStream load, including observation icons, goes
        // through the shared client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(NoaaWeather.getHttpClient()));
    }
}
