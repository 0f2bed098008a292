package transport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the transport runtime: its scheduler keeps the contexts whose events are due to be sent.
public class SendRuntime {
    /**
     * Created eagerly, so every caller shares one scheduler.
     */
    private static final SendRuntime instance = new SendRuntime();
    public final Scheduler scheduler = new Scheduler();

    public static SendRuntime getInstance() {
        return instance;
    }

    public static class Scheduler {
        /**
         * Copy-on-write allows reading the list while contexts are scheduled.
         */
        public final List<SendContext> scheduled = new CopyOnWriteArrayList<>();

        /**
         * Every call appends, so scheduling one context twice lists it twice.
         */
        public void schedule(SendContext context, int attempt) {
            scheduled.add(context);
        }
    }
}
