// Stands in for the Div Kit ad SDK's video player; nothing is called on it.
package com.yandex.div.core.player;

public interface DivPlayer {
}
