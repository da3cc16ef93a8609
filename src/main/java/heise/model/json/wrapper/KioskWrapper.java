/*
 * Kiosk reply: a subscriber flag plus a list of issue metadata.
 */
package heise.model.json.wrapper;

import heise.model.json.IssueMeta;

import java.util.List;

public class KioskWrapper {
    public boolean subscriber;
    public List<IssueMeta> issues;
}
