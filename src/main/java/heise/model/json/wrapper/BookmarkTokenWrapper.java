/*
 * Reply of getBookmarkToken, which holds one token string.
 */
package heise.model.json.wrapper;

public class BookmarkTokenWrapper {
    public String token;
}
