/*
 * Issue list returned by getIssues and by both purchase checks.
 */
package heise.model.json.wrapper;

import heise.model.json.IssueMeta;

import java.util.List;

public class IssueWrapper {
    public List<IssueMeta> issues;
}
