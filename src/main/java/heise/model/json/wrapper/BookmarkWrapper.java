/*
 * Bookmark list returned by both getBookmarks and syncBookmarks.
 */
package heise.model.json.wrapper;

import heise.model.json.Bookmark;

import java.util.List;

public class BookmarkWrapper {
    public List<Bookmark> bookmarks;
}
