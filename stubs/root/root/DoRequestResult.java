// Stand-in for root.DoRequestResult of the backend library `root` (gomobile), which can't be had
// here: the outcome of one request to the server.
package root;

public final class DoRequestResult {
    private final String timestamp;
    private final String domainName;
    private final String message;
    private final long responseStatusCode;

    public DoRequestResult(String timestamp, String domainName, String message, long responseStatusCode) {
        this.timestamp = timestamp;
        this.domainName = domainName;
        this.message = message;
        this.responseStatusCode = responseStatusCode;
    }

    public String getTimestamp() { return timestamp; }
    public String getDomainName() { return domainName; }
    public String getMessage() { return message; }
    public long getResponseStatusCode() { return responseStatusCode; }
}
