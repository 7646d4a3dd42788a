/*
 * A small promise: a Task finishes with a result or an exception, and code queued through whenDone
 * runs after that. If the task has already finished, that code runs at once; otherwise it runs
 * later on the thread that finishes the task. continueWith chains a Continuation into a new task.
 * continueWithTask also waits for the task the continuation returns. onSuccess skips the
 * continuation when this task failed. call starts work on a given executor, forResult gives an
 * already finished task, and execute uses a shared cached pool.
 */
package cn.jpush.im.android.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The result of work that may finish later; continuations run once it has finished. */
public class Task<T> {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    /**
     * Runs the command on the calling thread, so a continuation given no executor runs on
     * whichever thread finishes the task, or on the registering thread if the task is already
     * done.
     */
    private static final Executor IMMEDIATE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    /**
     * complete, result, error and continuations are read and written only while this task's
     * monitor is held.
     */
    private boolean complete;
    private T result;
    private Exception error;
    private List<Runnable> continuations = new ArrayList<Runnable>();

    public static <T> Task<T> forResult(T value) {
        Task<T> task = new Task<T>();
        task.finish(value, null);
        return task;
    }

    public static <T> Task<T> call(final Callable<T> callable, Executor executor) {
        final Task<T> task = new Task<T>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.finish(callable.call(), null);
                } catch (Exception e) {
                    task.finish(null, e);
                }
            }
        });
        return task;
    }

    public static void execute(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getError() {
        return error;
    }

    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        return continueWith(continuation, IMMEDIATE);
    }

    public <R> Task<R> continueWith(final Continuation<T, R> continuation, final Executor executor) {
        final Task<R> next = new Task<R>();
        whenDone(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The continuation receives this task rather than its result, so it
                            // runs even when this task failed and must check getError itself;
                            // anything it throws becomes next's error.
                            next.finish(continuation.then(Task.this), null);
                        } catch (Exception e) {
                            next.finish(null, e);
                        }
                    }
                });
            }
        });
        return next;
    }

    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        return continueWithTask(continuation, IMMEDIATE);
    }

    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation, Executor executor) {
        final Task<R> next = new Task<R>();
        final Task<Task<R>> outer = continueWith(continuation, executor);
        outer.whenDone(new Runnable() {
            @Override
            public void run() {
                final Task<R> inner = outer.getResult();
                // A null inner task comes either from a continuation that threw, whose error is
                // passed on, or from one that returned null, which finishes next with no result
                // and no error.
                if (inner == null) {
                    next.finish(null, outer.getError());
                    return;
                }
                inner.whenDone(new Runnable() {
                    @Override
                    public void run() {
                        next.finish(inner.getResult(), inner.getError());
                    }
                });
            }
        });
        return next;
    }

    /** Like continueWith, but an error of this task is passed on without running the continuation. */
    public <R> Task<R> onSuccess(final Continuation<T, R> continuation) {
        // The wrapped continuation runs on the calling thread; on success its value is wrapped
        // with forResult, so the returned task is already finished.
        return continueWithTask(new Continuation<T, Task<R>>() {
            @Override
            public Task<R> then(Task<T> task) throws Exception {
                Exception failure = task.getError();
                if (failure != null) {
                    Task<R> failed = new Task<R>();
                    failed.finish(null, failure);
                    return failed;
                }
                return forResult(continuation.then(task));
            }
        });
    }

    private void whenDone(Runnable continuation) {
        synchronized (this) {
            // Checking complete and queuing under the lock that finish also uses means a
            // continuation is either queued before finish swaps the list out, or sees complete and
            // runs here; it is never lost and never run twice.
            if (!complete) {
                continuations.add(continuation);
                return;
            }
        }
        continuation.run();
    }

    private void finish(T value, Exception failure) {
        List<Runnable> pending;
        synchronized (this) {
            complete = true;
            result = value;
            error = failure;
            pending = continuations;
            // The list is swapped out inside the lock and run outside it, so continuations never
            // run while this monitor is held.
            continuations = null;
        }
        for (Runnable continuation : pending) {
            continuation.run();
        }
    }
}
