package network365.agora.connector.mmsc.mm7;

/**
 * Settings of an MM7Responder: the Agora account it delivers to, the port it listens on, the
 * credentials the MMSC must send (Basic authentication; none when the user name is empty), the
 * socket read time-out in seconds and the most connections served at once. The description, the
 * MMSC URL and the retry interval are kept for the host.
 */
public class MM7ResponderConfig {

    private String accountName = "";
    private String accountPassword = "";
    private String accountQueue = "";
    private String description;
    private String mmscURL = "";
    private String mmscPwd;
    private String mmscUname = "";
    private int port = 8080;
    private int retryInterval = 30;
    private int sessionMax = 10;
    private int timeOut = 30;

    public MM7ResponderConfig() { }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = (accountName == null) ? "" : accountName;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = (accountPassword == null) ? "" : accountPassword;
    }

    public String getAccountQueue() {
        return accountQueue;
    }

    public void setAccountQueue(String accountQueue) {
        this.accountQueue = (accountQueue == null) ? "" : accountQueue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMMMSCURL() {
        return mmscURL;
    }

    public void setMMSCURL(String mmscURL) {
        this.mmscURL = (mmscURL == null) ? "" : mmscURL;
    }

    public String getMMSCPwd() {
        return mmscPwd;
    }

    public void setMMSCPwd(String mmscPwd) {
        this.mmscPwd = mmscPwd;
    }

    public String getMMSCUname() {
        return mmscUname;
    }

    public void setMMSCUname(String mmscUname) {
        this.mmscUname = (mmscUname == null) ? "" : mmscUname;
    }

    public int getPort() {
        return port;
    }

    /** @throws IllegalArgumentException outside 1 to 65535. */
    public void setPort(int port) {
        if (port < 1 || port > 65535)
            throw new IllegalArgumentException("Bad port " + port);
        this.port = port;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    /** @throws IllegalArgumentException if negative. */
    public void setRetryInterval(int retryInterval) {
        if (retryInterval < 0)
            throw new IllegalArgumentException("Bad retry interval " + retryInterval);
        this.retryInterval = retryInterval;
    }

    public int getSessionMax() {
        return sessionMax;
    }

    /** @throws IllegalArgumentException below 1. */
    public void setSessionMax(int sessionMax) {
        if (sessionMax < 1)
            throw new IllegalArgumentException("Bad session maximum " + sessionMax);
        this.sessionMax = sessionMax;
    }

    public int getTimeOut() {
        return timeOut;
    }

    /** Seconds; 0 waits for ever. @throws IllegalArgumentException if negative. */
    public void setTimeOut(int timeOut) {
        if (timeOut < 0)
            throw new IllegalArgumentException("Bad time-out " + timeOut);
        this.timeOut = timeOut;
    }
}
