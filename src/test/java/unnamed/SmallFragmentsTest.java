/*
 * Two small checks: EditorInfoMimeTypes stores the caller's own array in
 * EditorInfo.contentMimeTypes rather than a copy, and InferenceMode.allModes returns the enum's
 * constants in declaration order as a new array on each call.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallFragmentsTest {
    @Test
    public void editorInfoKeepsTheCallersArray() {
        EditorInfo info = new EditorInfo();
        String[] types = {"image/png"};
        EditorInfoMimeTypes.setContentMimeTypes(info, types);
        assertSame(types, info.contentMimeTypes);
    }

    @Test
    public void allModesIsAFreshArrayOfEveryMode() {
        InferenceMode[] modes = InferenceMode.allModes();
        assertArrayEquals(InferenceMode.values(), modes);
        assertNotSame(modes, InferenceMode.allModes());
    }
}
