/*
 * ContextException subtype with only the implicit no-argument constructor.
 */
package io.foxtrot.android.sdk.internal;

public class GenericException extends ContextException
{

}
