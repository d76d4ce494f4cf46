package io.foxtrot.android.sdk.device.metrics;

public interface MetricFactory {
  /* Creates a metric with an empty value. */
  MetricSnapshot createMetric(MetricType type);

  /**
   * Every call yields a new snapshot with the given type and value.
   */
  MetricSnapshot createMetric(MetricType type, String value);
}
