/*
 * Stateless static helpers: HTTP method classification, argument checks, MD5 hex hashing, list
 * joining, URL path formatting, UTC timestamp parsing, exact long and int arithmetic, Joda field
 * range checks, and null-safe equality.
 */
package io.rollout.android;

import okhttp3.HttpUrl;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;
import org.joda.time.IllegalFieldValueException;

public final class Utils {

  /**
   * The comparison is case-sensitive, so "get" counts as non-safe; a null method throws
   * NullPointerException.
   */
  public static boolean isNonSafeMethod(String method) {
    return !method.equals("GET")
        && !method.equals("HEAD");
  }

  public static final void printSlf4jWarning(String msg) {
    System.err.println("SLF4J: " + msg);
  }

  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  public static String hash(String text) {
    try {
      MessageDigest m = MessageDigest.getInstance("MD5"); //NoSuchAlgorithmException
      // Only as many bytes as the text has characters are hashed; for ASCII text that is every
      // byte.
      m.update(text.getBytes(Charset.forName("US-ASCII")), 0, text.length());

      byte[] digest = m.digest();
      BigInteger bigInt = new BigInteger(1, digest);
      // MD5 gives 16 bytes, so the format is "%032x", which restores the leading zeros BigInteger
      // would drop.
      return String.format("%0" + (digest.length << 1) + "x", bigInt);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }

  public static String join(String separator, List<String> vector) {
    // Null or empty input gives "" and one element is returned as is; with "," and [a, b, c] the
    // result is "a,b,c".
    if (vector == null || vector.size() == 0) {
      return "";
    }
    if (vector.size() == 1) {
      return vector.get(0);
    }
    StringBuilder ret = new StringBuilder();
    ret.append(vector.get(0));
    for (int i = 1; i < vector.size(); i++) {
      ret.append(separator).append(vector.get(i));
    }
    return ret.toString();
  }

  /**
   * Every method that requires a body also permits one; five more methods only permit one.
   */
  public static boolean permitsRequestBody(String method) {
    return requiresRequestBody(method)
        || method.equals("OPTIONS")
        || method.equals("DELETE")
        || method.equals("PROPFIND")
        || method.equals("MKCOL")
        || method.equals("LOCK");
  }

  public static String requestPath(HttpUrl url) {
    String path = url.encodedPath();
    String query = url.encodedQuery();
    // Path "/a" with query "x=1" gives "/a?x=1"; a null query gives "/a", while an empty query
    // gives "/a?".
    return query != null ? (path + '?' + query) : path;
  }

  public static boolean requiresRequestBody(String method) {
    return method.equals("POST")
        || method.equals("PUT")
        || method.equals("PATCH")
        || method.equals("PROPPATCH")
        || method.equals("REPORT");
  }

  public static Date utcStringToDate(String strDate) throws ParseException {
    // A fresh formatter per call shares no state across threads. The pattern has no zone field,
    // and parse(String) ignores trailing text such as a final "Z".
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.parse(strDate);
  }

  public static final void logException(final String message, final Throwable exception) {
    System.err.println(message);
    System.err.println("Reported exception:");
    exception.printStackTrace();
  }

  public static long addExact(long x, long y) {
    long r = x + y;
    // Overflow iff both arguments have the opposite sign of the result
    if (((x ^ r) & (y ^ r)) < 0) {
      throw new ArithmeticException("The calculation caused an overflow: " + x + " + " + y);
    }
    return r;
  }

  public static int toIntExact(long value) {
    // 2147483648 narrows to -2147483648, which differs from the input, so it throws.
    if ((int) value != value) {
      throw new ArithmeticException("Value cannot fit in an int: " + value);
    }
    return (int) value;
  }

  public static void checkInRange(DateTimeField field, int value, int start, int endInclusive) {
    // Both bounds are inclusive: a value equal to start or endInclusive passes.
    if (value < start || value > endInclusive) {
      throw new IllegalFieldValueException(field.getType(), value, start, endInclusive);
    }
  }

  public static void checkInRange(DateTimeFieldType fieldType, int value, int start, int endInclusive) {
    if (value < start || value > endInclusive) {
      throw new IllegalFieldValueException(fieldType, value, start, endInclusive);
    }
  }

  public static boolean equalsNullSafe(Object first, Object second) {
    // The same reference, including both null, is equal without calling equals.
    if (first == second) {
      return true;
    } else if (first == null || second == null) {
      return false;
    } else {
      return first.equals(second);
    }
  }
}
