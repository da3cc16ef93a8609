/*
 * Empty reply model of the feedback, DVD and push calls, with no fields at all.
 */
package heise.model.json;

public class UselessResult {
}
