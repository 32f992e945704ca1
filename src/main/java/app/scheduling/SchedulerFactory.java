/*
 * Supplies SchedulerService instances from nine providers, one per constructor argument. get
 * resolves every provider at the moment of each call and builds a fresh service, so nothing is
 * cached and each call yields a new instance. create wraps providers into a factory, and
 * newInstance builds a service directly from already resolved values.
 */
package app.scheduling;

import android.content.Context;

import clock.Clock;

import events.EventStore;

import factory.Factory;

import inject.Provider;

import java.util.concurrent.Executor;

import store.ConfigStore;
import store.Scheduler;

import sync.SynchronizationGuard;

public final class SchedulerFactory implements Factory<SchedulerService> {

  private final Provider<Context> context;
  private final Provider<EventStore> eventStore;
  private final Provider<Scheduler> scheduler;
  private final Provider<Uploader> uploader;
  private final Provider<Executor> executor;
  private final Provider<SynchronizationGuard> synchronizationGuard;
  /**
   * The two Clock providers share one type and are told apart only by position, so swapping
   * wallClock and uptimeClock in a caller's argument list still compiles and swaps the clocks.
   */
  private final Provider<Clock> wallClock;
  private final Provider<Clock> uptimeClock;
  private final Provider<ConfigStore> config;

  public SchedulerFactory(Provider<Context> context, Provider<EventStore> eventStore, Provider<Scheduler> scheduler,
      Provider<Uploader> uploader, Provider<Executor> executor, Provider<SynchronizationGuard> synchronizationGuard,
      Provider<Clock> wallClock, Provider<Clock> uptimeClock, Provider<ConfigStore> config) {
    this.context = context;
    this.eventStore = eventStore;
    this.scheduler = scheduler;
    this.uploader = uploader;
    this.executor = executor;
    this.synchronizationGuard = synchronizationGuard;
    this.wallClock = wallClock;
    this.uptimeClock = uptimeClock;
    this.config = config;
  }

  /**
   * Static counterpart of the constructor with the same argument order.
   */
  public static SchedulerFactory create(Provider<Context> context, Provider<EventStore> eventStore,
      Provider<Scheduler> scheduler, Provider<Uploader> uploader, Provider<Executor> executor,
      Provider<SynchronizationGuard> synchronizationGuard, Provider<Clock> wallClock,
      Provider<Clock> uptimeClock, Provider<ConfigStore> config) {
    return new SchedulerFactory(context, eventStore, scheduler, uploader, executor, synchronizationGuard,
        wallClock, uptimeClock, config);
  }

  public static SchedulerService newInstance(Context context, EventStore eventStore, Scheduler scheduler,
      Uploader uploader, Executor executor, SynchronizationGuard synchronizationGuard, Clock wallClock,
      Clock uptimeClock, ConfigStore config) {
    return new SchedulerService(context, eventStore, scheduler, uploader, executor, synchronizationGuard,
        wallClock, uptimeClock, config);
  }

  @Override
  public SchedulerService get() {
    // Arguments are passed in constructor order; a provider that throws stops the build before any
    // service exists.
    return newInstance(
        context.get(),
        eventStore.get(),
        scheduler.get(),
        uploader.get(),
        executor.get(),
        synchronizationGuard.get(),
        wallClock.get(),
        uptimeClock.get(),
        config.get());
  }
}
