/*
 * Setup reply: a latest-issue string and the list of issue types.
 */
package heise.model.json.wrapper;

import java.util.List;

public class SetupWrapper {
    public String latestIssue;
    public List<String> issueTypes;
}
