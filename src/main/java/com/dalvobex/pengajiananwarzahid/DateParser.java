package com.dalvobex.pengajiananwarzahid;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates of feed items: RSS pubDate (RFC 822, e.g. "Tue, 03 Jun 2008 11:05:30 GMT"
 * or "... +0200", with or without the day name or the seconds, two- or four-digit year) and
 * ISO 8601 / Atom dates (e.g. "2008-06-03T11:05:30Z", "2008-06-03").
 */
public final class DateParser {
    // "yy" reads a two-digit year in the current century window and a four-digit one as it is;
    // "yyyy" would read "24" as the year 24.
    private static final String[] PATTERNS = {
            "EEE, d MMM yy HH:mm:ss Z",
            "EEE, d MMM yy HH:mm Z",
            "d MMM yy HH:mm:ss Z",
            "d MMM yy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd",
    };

    private DateParser() {
    }

    /**
     * @return the date, or null when the string is null or in none of the known forms
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        // Surrounding whitespace would otherwise fail the full-length check below.
        final String date = text.trim();
        // Patterns are tried in turn; the full-length check keeps a shorter one from taking only a
        // prefix of a longer date.
        for (String pattern : PATTERNS) {
            // A new format per call: SimpleDateFormat is not thread-safe.
            final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Out-of-range fields such as day 32 or hour 25 fail instead of rolling over.
            format.setLenient(false);
            final ParsePosition position = new ParsePosition(0);
            final Date result = format.parse(date, position);
            // The whole string must match, so "2008-06-03T11:05:30Z" is not read as a plain date.
            if ((result != null) && (position.getIndex() == date.length())) {
                return result;
            }
        }
        return null;
    }
}
