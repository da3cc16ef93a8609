/*
 * Search reply: a total count and the articles returned for the requested page.
 */
package heise.model.json.wrapper;

import heise.model.json.ContentPage;

import java.util.List;

public class SearchWrapper {
    public int total;
    public List<ContentPage> articles;
}
