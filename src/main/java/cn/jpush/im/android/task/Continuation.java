package cn.jpush.im.android.task;

/** What runs when a task is done, given the task. */
public interface Continuation<T, R> {
    /**
     * Whatever this throws becomes the error of the task that continueWith returns.
     */
    R then(Task<T> task) throws Exception;
}
