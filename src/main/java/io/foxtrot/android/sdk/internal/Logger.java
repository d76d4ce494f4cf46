/*
 * Logging contract with a message-only method for each level, plus warn and error overloads that
 * also carry a Throwable.
 */
package io.foxtrot.android.sdk.internal;

public interface Logger
{
  void noise( final String message );

  void warn( final String message, Throwable cause );

  void verbose( final String message );

  void error( final String message, Throwable cause );

  void info( final String message );

  void warn( final String message );

  void error( final String message );
}
