// Stand-in for root.Root, the entry point of the backend library `root` (gomobile), which can't be
// had here. It does the library's work on the local data of Backend: serves the config, keeps
// feedback and reports, and runs diagnostics against the given server and VPN.
package root;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

public abstract class Root {
    /**
     * The config text the server serves; the request is reported to requestListener, the check of
     * the answer to verifyListener. No config served, or one that is not a JSON object, throws.
     */
    public static String getConfig(String configData, ConfigParams params, DoRequestListener requestListener, VerifyResponseListener verifyListener) throws Exception {
        File file = Backend.file("config.json");
        if (!file.isFile()) {
            requestListener.onReceived(new DoRequestResult(Backend.now(), file.getPath(), "no config served", 404));
            throw new Exception("no config served at " + file);
        }
        String text = Backend.read(file);
        requestListener.onReceived(new DoRequestResult(Backend.now(), file.getPath(), "OK", 200));
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            verifyListener.onReceived(new VerifyResponseResult(Backend.now(), "invalid response: " + e.getMessage()));
            throw e;
        }
        verifyListener.onReceived(new VerifyResponseResult(Backend.now(), "verified"));
        return text;
    }

    public static void feedback(String configData, FeedbackParams params) throws Exception {
        JSONObject feedback = new JSONObject()
                .put("client_id", params.getClientId())
                .put("language", params.getLanguage())
                .put("os", params.getOs())
                .put("app_version", params.getAppVersion())
                .put("utc_sent", params.getUtcSent())
                .put("feedback_type", params.getFeedbackType())
                .put("description", params.getDescription())
                .put("error_code", params.getErrorCode())
                .put("error_message", params.getErrorMessage())
                .put("email", params.getEmail());
        Backend.append("feedback.jsonl", feedback.toString());
    }

    /** The report must be a JSON object. */
    public static void reportWithJson(String configData, String json) throws Exception {
        Backend.append("reports.jsonl", new JSONObject(json).toString());
    }

    /**
     * Probes serverAddress:serverPort over TCP, asks the VPN whether it connects with the served
     * config and disconnects it again. The report is kept and returned as JSON with its report_id.
     */
    public static String startDiagnostics(String configData, ConfigParams params, String serverName, String serverAddress, String serverPort, VPN vpn) throws Exception {
        JSONObject report = new JSONObject()
                .put("report_id", UUID.randomUUID().toString())
                .put("time", Backend.now())
                .put("client_id", params.getClientId())
                .put("server_name", serverName)
                .put("server_address", serverAddress)
                .put("server_port", serverPort);
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(serverAddress, Integer.parseInt(serverPort)), 3000);
            report.put("reachable", true).put("latency_ms", (System.nanoTime() - start) / 1000000);
        } catch (Exception e) {
            report.put("reachable", false).put("error", e.toString());
        }
        File config = Backend.file("config.json");
        report.put("vpn_connected", config.isFile() && vpn.isConnected(Backend.read(config)));
        vpn.disconnect();
        Backend.append("diagnostics.jsonl", report.toString());
        return report.toString(2);
    }
}
