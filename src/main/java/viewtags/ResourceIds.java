/*
 * Exposes two view-tag resource ids from the app's generated R class for shared use.
 */
package viewtags;

import renrovia.noaaweather.R;

public abstract class ResourceIds {
    public static final int tagFlagId = R.id.is_pooling_container_tag;
    public static final int tagHolderId = R.id.pooling_container_listener_holder_tag;
}
