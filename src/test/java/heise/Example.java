/*
 * Prints the reply bodies of four calls made through WebService to Constants.SERVER, as
 * pretty-printed JSON, for reading by hand; it asserts nothing.
 */
package heise;

import com.fasterxml.jackson.databind.ObjectMapper;

import heise.model.json.Bookmark;
import heise.remoting.WebService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The Robolectric application serves as the context that WebService needs.
        WebService webService = WebService.getInstance(RuntimeEnvironment.getApplication());
        Bookmark bookmark = new Bookmark();
        // created is left unset, so the bookmark is sent with 0.
        bookmark.articleId = "a1";
        // body() is null for a reply that is not a success, and Jackson writes it as null in the
        // list.
        System.out.println(new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(
                List.of(webService.getSetup(false, "1", 0).body(),
                        webService.getKiosk(true, "c", "s", "1", 0).body(),
                        webService.search("linux", 0, 10).body(),
                        webService.syncBookmarks("c", "s", List.of(bookmark), "1").body())));
    }
}
