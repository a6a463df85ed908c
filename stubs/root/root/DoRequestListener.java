// Stand-in for root.DoRequestListener of the backend library `root` (gomobile), which can't be had
// here: told the outcome of each request to the server.
package root;

public interface DoRequestListener {
    void onReceived(DoRequestResult result);
}
