/*
 * Reads the text of each inline promotion element into the list; the list may be absent from the
 * reply.
 */
package heise.model.xml.wrapper;

import org.simpleframework.xml.ElementList;

import java.util.List;

public class PromotionWrapper {
    @ElementList(inline = true, entry = "promotion", required = false)
    public List<String> promotions;
}
