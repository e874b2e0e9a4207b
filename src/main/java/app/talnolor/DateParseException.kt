/*
 * Exception whose message carries the unparsed date text and a reason.
 */
package app.talnolor

class DateParseException(data: String, reason: String):
    IllegalStateException("Failed to parse date string: \"$data\". Reason: \"$reason\"")
