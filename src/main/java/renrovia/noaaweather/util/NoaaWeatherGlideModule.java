/*
 * Empty app-level Glide module; its annotation lets Glide generate its API and pick up library
 * modules such as the OkHttp one.
 */
package renrovia.noaaweather.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class NoaaWeatherGlideModule extends AppGlideModule {
}
