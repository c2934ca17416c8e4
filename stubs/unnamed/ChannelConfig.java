// Stands in for the channel that kotlinx-coroutines' produce() creates (shrunk library internals): holds the real Channel.
package unnamed;

import kotlinx.coroutines.channels.Channel;

public final class ChannelConfig {
    final Channel<Object> channel;

    ChannelConfig(Channel<Object> channel) {
        this.channel = channel;
    }
}
