// Stand-in SMSCs' common part (UcpSmsc, SmppV4Smsc): their console; see README.
package network365.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Part of the STAND-IN SMSCs: what each serves, and the console that runs it.
 */
interface StandInSmsc {

    /** Serves clients until the server socket closes. */
    void serve() throws IOException;

    /** Delivers a short message to a client. */
    void deliver(String from, String to, String text) throws Exception;

    /**
     * Serves in the background and delivers the message of each line
     * "deliver FROM TO TEXT" on standard input; after the end of the input,
     * serves on until killed.
     */
    static void console(final StandInSmsc smsc, String banner) throws Exception {
        System.out.println(banner + "; type \"deliver FROM TO TEXT\" to deliver a message");
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    smsc.serve();
                }
                catch (IOException e) {
                    System.out.println("Server stopped: " + e);
                }
            }
        });
        server.setDaemon(true);
        server.start();

        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] words = line.trim().split(" +", 4);
            if (words.length == 4 && "deliver".equals(words[0])) {
                try {
                    smsc.deliver(words[1], words[2], words[3]);
                }
                catch (Exception e) {
                    System.out.println("Cannot deliver: " + e.getMessage());
                }
            }
            else if (line.trim().length() > 0) {
                System.out.println("Usage: deliver FROM TO TEXT");
            }
        }
        server.join();
    }
}
