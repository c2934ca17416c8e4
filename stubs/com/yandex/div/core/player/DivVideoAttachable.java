// Stands in for the Div Kit ad SDK's video-attachable view; nothing is called on it.
package com.yandex.div.core.player;

public interface DivVideoAttachable {
}
