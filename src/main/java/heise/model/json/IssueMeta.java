/*
 * An issue's group, type, street date and title, from getIssueMeta and the issue lists.
 */
package heise.model.json;

public class IssueMeta {
    public String issueGroup;
    public String type;
    public String streetDate;
    public String title;
}
