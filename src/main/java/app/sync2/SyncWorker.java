/*
 * Holds the executor, file store, network client, preference store and clock that a sync job
 * needs, all passed through the constructor into final fields. Its logger is named after
 * LoggerSource rather than this class, so its output shares that logger.
 */
package app.sync2;

import app.logging.LoggerSource;

import app.storage.FileStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.network.NetworkClient;

import app.preferences.PreferenceStore;

import app.time.Clock;

public final class SyncWorker implements Job {

  public static final Logger LOG = Logger.getLogger(LoggerSource.class.getName());

  public final Executor executor;
  public final FileStore fileStore;
  public final NetworkClient network;
  public final PreferenceStore preferences;
  public final Clock clock;

  public SyncWorker(
      Executor executor,
      FileStore fileStore,
      NetworkClient network,
      PreferenceStore preferences,
      Clock clock) {
    this.executor = executor;
    this.fileStore = fileStore;
    this.network = network;
    this.preferences = preferences;
    this.clock = clock;
  }

}
