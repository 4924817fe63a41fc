/*
 * Checks ViewTags on a root holding one child: setTagFlag stores Boolean.TRUE under tagFlagId,
 * disposeChildren leaves a holder on the child, and disposeViewTree then also gives the root one.
 */
package viewtags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTagsTest {
    @Test
    public void tagsAndDisposesAViewTree() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        View leaf = new View(root.getContext());
        root.addView(leaf);

        ViewTags.setTagFlag(root, true);
        assertEquals(Boolean.TRUE, root.getTag(ResourceIds.tagFlagId));

        ViewTags.disposeChildren(root);
        Object holder = leaf.getTag(ResourceIds.tagHolderId);
        assertNotNull(holder);
        ViewTags.disposeViewTree(root);
        // assertSame rather than assertEquals: the second dispose must keep the very holder object
        // already on the leaf.
        assertSame(holder, leaf.getTag(ResourceIds.tagHolderId));
        assertNotNull(root.getTag(ResourceIds.tagHolderId));
    }
}
