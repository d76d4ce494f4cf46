/*
 * Registers operation sources, then starts or stops the consumer.
 */
package io.foxtrot.android.sdk.internal;

public interface NetworkOperationConsumerController {

  void registerSources(OperationSource operationSource);

  void start();

  void stop();

}
