/*
 * Reply of getStreamPage: an id, a title and its list of article pages.
 */
package heise.model.json;

import java.util.List;

public class StreamPage {
    public String id;
    public String title;
    public List<ContentPage> articles;
}
