// Stands in for kotlinx-coroutines' producer coroutine (shrunk library internals): runs a block that sends into its channel, and closes the channel when done.
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.channels.ProducerScope;

public class ChannelCoroutine extends kotlinx.coroutines.channels.ChannelCoroutine<Object>
        implements ProducerScope<Object>, ProducerChannel<Object> {

    public ChannelCoroutine(CoroutineContext parentContext, ChannelConfig config) {
        super(parentContext, config.channel, true, true);
    }

    /** Starts block with the given receiver, as the start mode says. */
    public void start(CoroutineStart start, Object receiver, Function2 block) {
        start(kotlinx.coroutines.CoroutineStart.valueOf(start.name()), receiver, block);
    }

    @Override
    protected void onCompleted(Unit value) {
        get_channel().close(null);
    }

    @Override
    protected void onCancelled(Throwable cause, boolean handled) {
        if (!get_channel().close(cause) && !handled) {
            CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), cause);
        }
    }
}
