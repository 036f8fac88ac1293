package network365.agora.services.queueservers;

import java.util.List;
import java.util.ListIterator;
import java.util.LinkedList;

import network365.agora.api.Message;

/**
 * An in-memory FIFO message queue for transacted receivers.
 *
 * A receiver takes the oldest message that no other transaction holds; the
 * message leaves the queue on commit and goes back to its old place on
 * rollback.  Messages are kept in deposit order.
 */
public class MessageQueue {

    /** A queued message and its place in deposit order. */
    public static class Entry {
        final long seq;
        public final Message message;

        Entry(long seq, Message message) {
            this.seq = seq;
            this.message = message;
        }
    }

    /** A receiver whose wait ends when it is closed. */
    public interface Receiver {
        boolean isClosed();
    }

    private final String name;
    private final LinkedList available = new LinkedList();
    private long nextSeq;

    public MessageQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Appends the messages, in order, as one step. */
    public synchronized void deposit(List messages) {
        for (int i = 0; i < messages.size(); i++)
            available.addLast(new Entry(nextSeq++, (Message) messages.get(i)));
        notifyAll();
    }

    /**
     * Takes the oldest available message, waiting for one.  Returns null when
     * the receiver is closed while waiting.
     */
    public synchronized Entry take(Receiver receiver) throws InterruptedException {
        while (available.isEmpty() && !receiver.isClosed())
            wait();
        if (receiver.isClosed())
            return null;
        return (Entry) available.removeFirst();
    }

    /** Puts taken messages back in their places. */
    public synchronized void putBack(List entries) {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = (Entry) entries.get(i);
            ListIterator it = available.listIterator();
            while (it.hasNext()) {
                if (((Entry) it.next()).seq > entry.seq) {
                    it.previous();
                    break;
                }
            }
            it.add(entry);
        }
        notifyAll();
    }

    /** Wakes waiting receivers so that closed ones return. */
    public synchronized void wakeUp() {
        notifyAll();
    }
}
