/*
 * Keeps one DisposableHolder per view, stored under a keyed view tag, and walks views to call
 * disposeAll on each holder. It can walk a whole subtree or only a group's direct children.
 * Holders are created lazily on first access, so visiting a view that never had one attaches a
 * new, empty holder to it. A second keyed tag stores a boolean flag on a single view.
 */
package viewtags;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;

public abstract class ViewTags {
    private static final int holderKey = ResourceIds.tagHolderId;
    private static final int flagKey = ResourceIds.tagFlagId;

    /**
     * Disposes the holder of every view in the tree, the receiver included.
     */
    public static final void disposeViewTree(final View receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        // getAllViews yields the receiver followed by all of its descendants, so nested groups are
        // reached without recursion here.
        Iterator<View> iterator = ViewKt.getAllViews(receiver).iterator();

        while(iterator.hasNext()) {
            getTagHolder(iterator.next()).disposeAll();
        }
    }

    /**
     * Only direct children are visited, so grandchildren keep their holders untouched.
     */
    public static final void disposeChildren(ViewGroup group) {
        Intrinsics.checkNotNullParameter(group, "<this>");
        Iterator<View> iterator = ViewGroupKt.getChildren(group).iterator();

        while(iterator.hasNext()) {
            getTagHolder(iterator.next()).disposeAll();
        }
    }

    /**
     * When the tag is absent, a new holder is stored so later calls on the same view share it. Any
     * other object stored under this key would make the cast fail.
     */
    private static final DisposableHolder getTagHolder(View view) {
        DisposableHolder holder = (DisposableHolder)view.getTag(holderKey);
        if (holder == null) {
            holder = new DisposableHolder();
            view.setTag(holderKey, holder);
        }

        return holder;
    }

    public static final void setTagFlag(final View receiver, final boolean flag) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        receiver.setTag(flagKey, flag);
    }
}
