package task;

import java.util.concurrent.Callable;

/**
 * A unit of SDK work that the executors run; call() does the work and gives its result.
 */
public interface CommandTask<T> extends Callable<T> {
}
