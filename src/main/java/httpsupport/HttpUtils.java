/*
 * Static lookup and helper routines that share no state, so any method can be called alone and in
 * any order. Several switches turn a small int code into a fixed name or value, and getMethodCode
 * reverses getMethodName for its eight names. isAllowed, isPathChar, isUnreserved and
 * isSubDelimiter test one ASCII character code, with isAllowed building its sets from the other
 * three. The rest map codes to booleans, byte multipliers or keys, or build strings with
 * StringBuilder, some of them writing into a builder the caller passes.
 */
package httpsupport;

import java.util.List;

public abstract class HttpUtils {
  /**
   * Unknown codes, including 0 and negatives, give the four-letter text "null" rather than a null
   * reference; getMethodNameStrict throws instead.
   */
  public static String getMethodName(int code) {
    switch (code) {
    case 1:
      return "GET";
    case 2:
      return "POST";
    case 3:
      return "HEAD";
    case 4:
      return "OPTIONS";
    case 5:
      return "PUT";
    case 6:
      return "PATCH";
    case 7:
      return "DELETE";
    case 8:
      return "TRACE";
    default:
      return "null";
    }
  }
  public static String getSynthesizedKindName(int code) {
    switch (code) {
    case 1:
      return "DECLARATION";
    case 2:
      return "FAKE_OVERRIDE";
    case 3:
      return "DELEGATION";
    case 4:
      return "SYNTHESIZED";
    default:
      return "null";
    }
  }
  /**
   * Matching is exact and case-sensitive, so "get" is rejected; for each accepted name
   * getMethodName(getMethodCode(name)) gives the name back, e.g. "PUT" to 5 and back to "PUT".
   */
  public static int getMethodCode(String name) {
    if (name == null) {
      throw new NullPointerException("Name is null");
    }
    if (name.equals("GET")) return 1;
    if (name.equals("POST")) return 2;
    if (name.equals("HEAD")) return 3;
    if (name.equals("OPTIONS")) return 4;
    if (name.equals("PUT")) return 5;
    if (name.equals("PATCH")) return 6;
    if (name.equals("DELETE")) return 7;
    if (name.equals("TRACE")) return 8;
    // An unmatched name ends here with an IllegalArgumentException whose message ends with that
    // name.
    throw new IllegalArgumentException("No enum constant org.springframework.http.HttpMethod.".concat(name));
  }
  // Whether the character is allowed in the URI component of the given type.
  public static boolean isAllowed(int type, int c) {
    // Character codes are ASCII: 97–122 are a–z, 65–90 are A–Z and 48–57 are digits. Type 1 allows
    // letters, digits and + - .; type 6 allows only digits; type 2 equals isPathChar; type 10 is
    // type 9 without = + &; any type outside 1–10 uses the type 9 set.
    switch (type) {
    case 1:
      return c >= 97 && c <= 122 || c >= 65 && c <= 90 || c >= 48 && c <= 57 || 43 == c || 45 == c || 46 == c;
    case 2:
      return isUnreserved(c) || isSubDelimiter(c) || 58 == c || 64 == c;
    case 3:
      return isUnreserved(c) || isSubDelimiter(c) || 58 == c;
    case 4:
      return isUnreserved(c) || isSubDelimiter(c);
    case 5:
      // Adds '[' (91), ']' (93) and ':' to the unreserved and sub-delimiter characters.
      return isUnreserved(c) || isSubDelimiter(c) || 91 == c || 93 == c || 58 == c;
    case 6:
      return c >= 48 && c <= 57;
    case 7:
      return isPathChar(c) || 47 == c;
    case 8:
      return isPathChar(c);
    case 9:
      return isPathChar(c) || 47 == c || 63 == c;
    case 10:
      return 61 != c && 43 != c && 38 != c && (isPathChar(c) || 47 == c || 63 == c);
    default:
      return isPathChar(c) || 47 == c || 63 == c;
    }
  }
  /**
   * Unreserved characters, sub-delimiters, ':' and '@'; '/' (47) and '?' (63) are not in this set
   * and are added separately by isAllowed.
   */
  public static boolean isPathChar(int c) {
    return isUnreserved(c) || isSubDelimiter(c) || 58 == c || 64 == c;
  }
  public static final boolean isBodyAllowed(int code) {
    // Under getMethodName's numbering these codes are PATCH and OPTIONS; every other code gives
    // false.
    return code == 6 || code == 4;
  }
  public static boolean isSubDelimiter(int c) {
    return 33 == c || 36 == c || 38 == c || 39 == c || 40 == c || 41 == c || 42 == c || 43 == c || 44 == c
        || 59 == c || 61 == c;
  }
  public static boolean isUnreserved(int c) {
    // Letters, digits, '-', '.', '_' (95) and '~' (126).
    return c >= 97 && c <= 122 || c >= 65 && c <= 90 || c >= 48 && c <= 57 || 45 == c || 46 == c || 95 == c
        || 126 == c;
  }
  public static boolean isTerminal(int code) {
    switch (code) {
    case 1:
      return false;
    case 2:
      return false;
    case 3:
      return false;
    case 4:
      return true;
    case 5:
      return true;
    default:
      // throw null raises NullPointerException, so a code outside 1–5 fails instead of returning a
      // default.
      throw null;
    }
  }
  public static long toBytes(int unit) {
    switch (unit) {
    case 1:
      // Multipliers are powers of 1024, from 1024^4 for code 1 down to 1 for code 5; toBytes(4) *
      // 3 gives 3072.
      return 1099511627776L;
    case 2:
      return 1073741824L;
    case 3:
      return 1048576L;
    case 4:
      return 1024L;
    case 5:
      return 1L;
    default:
      throw null;
    }
  }
  public static String getPrefKey(int code) {
    switch (code) {
    case 1:
      return "account_selection_token";
    case 2:
      return "account_selection_state";
    default:
      throw null;
    }
  }
  public static float lerp(float value, float offset, float scale, float base) {
    // Subtracts the offset, scales, then adds the base: lerp(5, 1, 2, 10) = (5 - 1) * 2 + 10 = 18.
    return (value - offset) * scale + base;
  }
  public static int hashCombine(int hash, float value, int multiplier) {
    // Uses the float's raw bit pattern, so equal bit patterns add the same int; the sum and the
    // product wrap on int overflow.
    return (hash + Float.floatToIntBits(value)) * multiplier;
  }
  public static String concat(int value, String prefix) {
    // The prefix comes first: concat(7, "id=") returns "id=7".
    StringBuilder sb = new StringBuilder(prefix);
    sb.append(value);
    return sb.toString();
  }
  public static String append(Class type, StringBuilder builder, String suffix) {
    // Writes into the caller's builder, so the builder is changed and the result also holds
    // whatever it contained before.
    builder.append(type.getSimpleName());
    builder.append(suffix);
    return builder.toString();
  }
  public static String concat1(String first, String second, String third, String fourth) {
    StringBuilder sb = new StringBuilder(first);
    sb.append(second);
    sb.append(third);
    sb.append(fourth);
    return sb.toString();
  }
  public static String concat2(String prefix, StringBuilder builder) {
    StringBuilder sb = new StringBuilder(prefix);
    // The cast selects append(Object), which appends the builder's current text, or "null" if the
    // builder is null.
    sb.append((Object) builder);
    return sb.toString();
  }
  public static String concat3(StringBuilder builder, float value, char suffix) {
    // Mutates the passed builder before returning its text, e.g. 1.5 then ')' appends "1.5)".
    builder.append(value);
    builder.append(suffix);
    return builder.toString();
  }
  public static String concat4(StringBuilder builder, List list, String suffix) {
    // Appends the list's toString, e.g. "[a, b]", then the suffix; the passed builder keeps the
    // change.
    builder.append(list);
    builder.append(suffix);
    return builder.toString();
  }
  public static StringBuilder append1(int value, String prefix, String suffix) {
    // Returns the builder itself, not a string, so the caller can keep appending.
    StringBuilder sb = new StringBuilder(prefix);
    sb.append(value);
    sb.append(suffix);
    return sb;
  }
  public static void requireNonZero(int value, String message) {
    // Only exactly 0 is rejected; negative values pass.
    if (value == 0) throw new IllegalArgumentException(message);
  }
  public static String getMethodNameStrict(int code) {
    switch (code) {
    case 1:
      return "GET";
    case 2:
      return "POST";
    case 3:
      return "HEAD";
    case 4:
      return "OPTIONS";
    case 5:
      return "PUT";
    case 6:
      return "PATCH";
    case 7:
      return "DELETE";
    case 8:
      return "TRACE";
    default:
      // Unlike getMethodName, any code outside 1–8 throws NullPointerException.
      throw null;
    }
  }
  public static String getJsonTokenName(int code) {
    switch (code) {
    case 1:
      return "BEGIN_ARRAY";
    case 2:
      return "END_ARRAY";
    case 3:
      return "BEGIN_OBJECT";
    case 4:
      return "END_OBJECT";
    case 5:
      return "NAME";
    case 6:
      return "STRING";
    case 7:
      return "NUMBER";
    case 8:
      return "BOOLEAN";
    case 9:
      return "NULL";
    case 10:
      return "END_DOCUMENT";
    default:
      // Codes outside 1–10 give the text "null", which differs from code 9's "NULL" only in case.
      return "null";
    }
  }
}
