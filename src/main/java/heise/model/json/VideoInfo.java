/*
 * Reply of getVideoInfo: a list of videos, each with a type, a quality and a url.
 */
package heise.model.json;

import java.util.List;

public class VideoInfo {
    public List<Video> videos;

    public static class Video {
        public String type;
        public int quality;
        public String url;
    }
}
