package app.talnolor;

/** Something shared by reference count: it closes once a close was requested and the last reference is released. */
public abstract class CounterDatabase {
    public final Object lock = new Object();
    public int refCount;
    public boolean closeRequested;

    public abstract void close();
}
