/*
 * Checks two pieces of ad SDK code. The URI-aware a() of DefaultExtractorsFactory must return the
 * same array as the no-argument a(). VideoAttachableHelper must accept attach, autoplay and detach
 * calls without ever returning a player, and must throw NullPointerException when handed a null
 * player.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import com.yandex.div.core.player.DivPlayer;
import com.yandex.div.core.player.DivVideoAttachable;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSdkFragmentsTest {
    @Test
    public void extractorsForAUriAreTheDefaultList() {
        DefaultExtractorsFactory factory = new DefaultExtractorsFactory();
        assertNotNull(factory.a());
        assertArrayEquals(factory.a(), factory.a(Uri.parse("https://127.0.0.1/ad.mp4"), Collections.emptyMap()));
    }

    @Test
    public void videoAttachableKeepsNoPlayer() {
        // Empty anonymous implementations are enough here, because the helper must hold on to no
        // player whatever is passed.
        DivVideoAttachable view = new DivVideoAttachable() { };
        VideoAttachableHelper.attachPlayer(view, new DivPlayer() { });
        VideoAttachableHelper.setAutoPlay(view, true);
        assertNull(VideoAttachableHelper.getPlayer(view));
        VideoAttachableHelper.detachPlayer(view);
        assertThrows(NullPointerException.class, () -> VideoAttachableHelper.attachPlayer(view, null));
    }
}
