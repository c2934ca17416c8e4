// Stands in for kotlinx-coroutines' ReceiveChannel as produce() returns it (shrunk library internals).
package unnamed;

import kotlinx.coroutines.channels.ReceiveChannel;

public interface ProducerChannel<E> extends ReceiveChannel<E> {
}
