package network365.agora.utils;

/**
 * A counting semaphore.
 */
public class Semaphore {

    private int count;

    public Semaphore(int initialCount) {
        count = initialCount;
    }

    /** Waits until the count is above zero, then decrements it. */
    public synchronized void semWait() throws InterruptedException {
        while (count == 0)
            wait();
        count--;
    }

    /** Decrements the count if it is above zero, without waiting. */
    public synchronized boolean semPoll() {
        if (count == 0)
            return false;
        count--;
        return true;
    }

    /** Increments the count and wakes a waiter. */
    public synchronized void semSignal() {
        count++;
        notify();
    }
}
