/*
 * Reads the text of each inline notification element into the list; the list may be absent from
 * the reply.
 */
package heise.model.xml.wrapper;

import org.simpleframework.xml.ElementList;

import java.util.List;

public class NotificationsWrapper {
    @ElementList(inline = true, entry = "notification", required = false)
    public List<String> notifications;
}
