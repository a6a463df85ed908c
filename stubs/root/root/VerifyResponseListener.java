// Stand-in for root.VerifyResponseListener of the backend library `root` (gomobile), which can't be
// had here: told the outcome of checking the server's answer.
package root;

public interface VerifyResponseListener {
    void onReceived(VerifyResponseResult result);
}
