package viewtags;

import kotlin.collections.CollectionsKt;

import java.util.Objects;

import java.util.ArrayList;

/**
 * One instance per view, stored as a tag by ViewTags.getTagHolder.
 */
final class DisposableHolder {
    private final ArrayList disposables = new ArrayList();

    public DisposableHolder() {
    }

    /**
     * Empty holders, including ones just created by ViewTags, return with no effect.
     */
    public final void disposeAll() {
        int lastIndex = CollectionsKt.getLastIndex(this.disposables);
        // A non-empty holder hands over its last entry and then fails with a NullPointerException.
        if (-1 < lastIndex) {
            Objects.requireNonNull(this.disposables.get(lastIndex));
            throw null;
        }
    }
}
