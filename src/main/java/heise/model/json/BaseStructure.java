/*
 * Reply model of getBaseStructure: a timestamp and a list of stream strings.
 */
package heise.model.json;

import java.util.List;

public class BaseStructure {
    public String timestamp;
    public List<String> streams;
}
