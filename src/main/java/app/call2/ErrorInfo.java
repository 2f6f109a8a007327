/*
 * Plain holder pairing an error message with a numeric code.
 */
package app.call2;

public final class ErrorInfo
{
	public String message;
	public int code;
}
