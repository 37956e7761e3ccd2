/* Stand-in for the host platform's CustomEventArgs: a custom event from the client. */
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {
    private final String eventArgs;

    public CustomEventArgs(Object source, String eventArgs) {
        super(source);
        this.eventArgs = eventArgs;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
