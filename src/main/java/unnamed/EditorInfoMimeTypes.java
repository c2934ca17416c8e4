/*
 * Static helper that assigns the given array reference to an EditorInfo's contentMimeTypes,
 * replacing whatever value was there.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoMimeTypes
{
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] setContentMimeTypes) {
        editorInfo.contentMimeTypes = setContentMimeTypes;
    }
}
