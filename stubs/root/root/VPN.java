// Stand-in for root.VPN, the VPN interface of the backend library `root` (gomobile), which can't be
// had here. The app implements it (com.evvario.LeafVpnAdapter); diagnostics call it.
package root;

public interface VPN {
    /** Connects with the given config text and tells whether the connection came up. */
    boolean isConnected(String config) throws Exception;

    void disconnect();
}
