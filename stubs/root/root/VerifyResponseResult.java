// Stand-in for root.VerifyResponseResult of the backend library `root` (gomobile), which can't be
// had here: the outcome of checking the server's answer.
package root;

public final class VerifyResponseResult {
    private final String timestamp;
    private final String message;

    public VerifyResponseResult(String timestamp, String message) {
        this.timestamp = timestamp;
        this.message = message;
    }

    public String getTimestamp() { return timestamp; }
    public String getMessage() { return message; }
}
