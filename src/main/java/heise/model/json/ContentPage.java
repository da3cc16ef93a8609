/*
 * Article reply of getContentPage, and also the item type in stream and search lists.
 */
package heise.model.json;

public class ContentPage {
    public String id;
    public String type;
    public String title;
    public String text;
}
