// Stand-in for root.FeedbackParams of the backend library `root` (gomobile), which can't be had
// here: one feedback message.
package root;

public final class FeedbackParams {
    private String clientId, language, os, appVersion, utcSent, feedbackType, description, errorCode, errorMessage, email;

    public String getClientId() { return clientId; }
    public void setClientId(String v) { clientId = v; }
    public String getLanguage() { return language; }
    public void setLanguage(String v) { language = v; }
    public String getOs() { return os; }
    public void setOs(String v) { os = v; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String v) { appVersion = v; }
    public String getUtcSent() { return utcSent; }
    public void setUtcSent(String v) { utcSent = v; }
    public String getFeedbackType() { return feedbackType; }
    public void setFeedbackType(String v) { feedbackType = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String v) { errorCode = v; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String v) { errorMessage = v; }
    public String getEmail() { return email; }
    public void setEmail(String v) { email = v; }
}
