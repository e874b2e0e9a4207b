/*
 * LiveData whose value is a query re-run on a background executor whenever its tables are
 * invalidated. Three atomic flags coordinate the work: dataStale marks that a recompute is needed,
 * computing acts as a lock so only one thread runs the query at a time, and observerRegistered
 * makes sure the tracker observer is added once. Invalidations may arrive on any thread and are
 * moved to the main thread. They schedule a compute only while observers are active, whereas
 * becoming active always schedules one.
 */
package app.talnolor;

import android.annotation.SuppressLint;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.LiveData;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class ComputableLiveData<T> extends LiveData<T> {

    public final Database database;
    public final ObserverRegistry invalidationTracker;
    public final boolean inTransaction;
    public final Callable<T> computation;

    /**
     * Starts true so that the first compute after activation runs the query.
     */
    public final AtomicBoolean dataStale = new AtomicBoolean(true);
    public final AtomicBoolean computing = new AtomicBoolean(false);
    public final AtomicBoolean observerRegistered = new AtomicBoolean(false);

    public final InvalidationTracker.Observer observer;

    @SuppressLint("RestrictedApi")
    public ComputableLiveData(Database database, ObserverRegistry invalidationTracker,  boolean inTransaction, Callable<T> computeFunction, String[] tables) {
        this.database = database;
        this.inTransaction = inTransaction;
        this.computation = computeFunction;
        this.invalidationTracker = invalidationTracker;
        // onInvalidated may be called off the main thread, but invalidationRunnable reads
        // hasActiveObservers, so it is run directly on the main thread or posted there.
        observer = new InvalidationTracker.Observer(tables) {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
                ArchTaskExecutor taskExecutor = ArchTaskExecutor.getInstance();
                Runnable runnable = invalidationRunnable;
                if (taskExecutor.isMainThread()) {
                    runnable.run();
                } else {
                    taskExecutor.postToMainThread(runnable);
                }
            }
        };
    }

    public final Runnable computeRunnable = new Runnable() {
        @WorkerThread
        @Override
        public void run() {
            // register the observer with the database's tracker only once
            if (observerRegistered.compareAndSet(false, true)) {
                InvalidationTracker tracker = database.invalidationTracker;
                tracker.addObserver(tracker.new WeakObserver(observer));
            }
            boolean computed;
            // The outer loop retries after the lock is released. An invalidation that set
            // dataStale while this thread held computing had its own compute skipped by the
            // compareAndSet, so this thread must pick that work up.
            do {
                computed = false;
                // If compute has occurred already, don't call compute again
                if (computing.compareAndSet(false, true)) {
                    computed = false;
                    try {
                        T value = null;
                        // Keeps looping while stale, so an invalidation that lands mid-query
                        // causes another query; only the last value is posted.
                        while (dataStale.compareAndSet(true, false)) {
                            computed = true;
                            try {
                                value = computation.call();
                            } catch (Exception e) {
                                throw new RuntimeException(
                                        "Exception while computing database live data.", e);
                            }
                        }
                        if (computed) {
                            postValue(value);
                        }
                    } finally {
                        // release compute lock
                        computing.set(false);
                    }
                }
            } while (computed && dataStale.get());
        }
    };

    public final Runnable invalidationRunnable = new Runnable() {
        @MainThread
        @Override
        public void run() {
            boolean isActive = hasActiveObservers();
            // Only a false-to-true transition schedules work. If no observers are active the flag
            // stays true, and the compute that the next onActive schedules runs the query.
            if (dataStale.compareAndSet(false, true)) {
                if (isActive) {
                    (inTransaction ?
                            database.transactionExecutor :
                            database.queryExecutor).execute(computeRunnable);
                }
            }
        }
    };

    /**
     * Always schedules a compute. inTransaction uses transactionExecutor, otherwise
     * queryExecutor.
     */
    @Override
    public void onActive() {
        // Adds this instance to the tracker's liveDataSet while it is active; onInactive removes
        // it.
        invalidationTracker.liveDataSet.add(this);
        (inTransaction ? database.transactionExecutor : database.queryExecutor)
                .execute(computeRunnable);
    }

    @Override
    public void onInactive() {
        invalidationTracker.liveDataSet.remove(this);
    }
}
