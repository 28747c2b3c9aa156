package rs.lib.q;

import rs.lib.task.WorkerTask;

/**
 * Obfuscated name of {@link WorkerTask}.
 */
public abstract class h extends WorkerTask<Object> {
}
