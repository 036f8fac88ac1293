package network365.agora.connector.mmsc.eaif;

import network365.agora.api.Message;
import network365.agora.connector.http.HttpInitiator;
import network365.agora.connector.http.HttpRequest;

/**
 * Sends the MMs of an account queue to an MMSC over EAIF: each message is posted over HTTP/1.1
 * as an MMS PDU (m-send-req). The MMSC takes it with a 2xx status.
 */
public class EaifInitiator extends HttpInitiator {

    private int transactions;

    public void setAccountQueue(String queueName) {
        setQueueName(queueName);
    }

    public void setMmscHostname(String hostname) {
        setHttpServerHost(hostname);
    }

    public void setMmscPort(Integer port) {
        setHttpServerPort(port);
    }

    protected void deliver(Message msg) throws Exception {
        String transactionId = "agora-" + System.currentTimeMillis() + "-" + (++transactions);
        HttpRequest request = createRequest("POST", "/");
        request.addHeader("Content-Type", MmsPdu.MIME_TYPE);
        request.addHeader("X-NOKIA-MMSC-Message-Type", "MultiMediaMessage");
        request.setContent(MmsPdu.encode(msg, transactionId));
        send(request, null);
    }
}
