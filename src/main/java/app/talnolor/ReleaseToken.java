package app.talnolor;

/** A reference handed out by a {@link CounterDatabase}, released once. */
public interface ReleaseToken {
}
