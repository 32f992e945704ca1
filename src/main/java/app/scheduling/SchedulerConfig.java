/*
 * Pairs a Clock with a map of configuration values, both required to be non-null by the
 * constructor. Equality compares clock and map through the getters of any SchedulerConfigBase, so
 * an instance of another subclass with equal parts counts as equal. hashCode mixes the two hashes
 * with the multiplier 1000003, keeping equal objects at equal hashes.
 */
package app.scheduling;

import clock.Clock;

import config.ConfigKey;

import java.util.Map;

final class SchedulerConfig extends SchedulerConfigBase {

  private final Clock clock;
  private final Map<ConfigKey, SchedulerConfigBase.ConfigValue> values;

  SchedulerConfig(Clock clock, Map<ConfigKey, SchedulerConfigBase.ConfigValue> values) {
    if (clock == null) {
      throw new NullPointerException("Null clock");
    }
    this.clock = clock;
    if (values == null) {
      throw new NullPointerException("Null values");
    }
    this.values = values;
  }

  @Override
  Clock getClock() {
    return clock;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SchedulerConfigBase) {
      SchedulerConfigBase that = (SchedulerConfigBase) o;
      return this.clock.equals(that.getClock())
          && this.values.equals(that.getValues());
    }
    return false;
  }

  @Override
  Map<ConfigKey, SchedulerConfigBase.ConfigValue> getValues() {
    return values;
  }

  @Override
  public int hashCode() {
    // Multiplying before each XOR keeps the clock and map hashes from cancelling each other out.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= clock.hashCode();
    h$ *= 1000003;
    h$ ^= values.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "SchedulerConfig{"
        + "clock=" + clock
        + ", "
        + "values=" + values
        + "}";
  }

}
