/*
 * One bookmark: an article id and a created long, which is 0 when never set.
 */
package heise.model.json;

public class Bookmark {
    public String articleId;
    public long created;
}
