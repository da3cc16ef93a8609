/*
 * Code and message read from an error body; the int constructor sets only the code.
 */
package heise.model.json;

public class ResponseStatus {
    public int code;
    public String message;

    public ResponseStatus() {
    }

    public ResponseStatus(int code) {
        this.code = code;
    }
}
