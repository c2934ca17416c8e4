/*
 * Static default implementations for a video-attachable target: getPlayer returns null, and the
 * other three methods store nothing, except that attachPlayer throws through Kotlin's null check
 * when player is null.
 */
package unnamed;

import com.yandex.div.core.player.DivPlayer;
import com.yandex.div.core.player.DivVideoAttachable;

import kotlin.jvm.internal.Intrinsics;

public abstract class VideoAttachableHelper {

    public static DivPlayer getPlayer(DivVideoAttachable _this) {
        return null;
    }

    public static void setAutoPlay(DivVideoAttachable _this, boolean isAutoPlay) {
    }

    public static void attachPlayer(DivVideoAttachable _this, DivPlayer player) {
        Intrinsics.checkNotNullParameter(player, "player");
    }

    public static void detachPlayer(DivVideoAttachable _this) {
    }

}
