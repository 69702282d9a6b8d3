/*
 * Escapes strings for ZPL II field data in two passes. The first pass records the positions of
 * characters to replace and marks which printable ASCII characters already occur. An escape
 * character absent from the input is then chosen, and the second pass copies the text, replacing
 * each mapped character with the escape character plus its code. The changed flag and the escape
 * character stay on the instance, so they must be read before the next escape call.
 */
package cpdt.artifact.rendering;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * Utility class to escape string values for ZPL II.
 * <p/>
 * Characters outside printable ASCII and characters with a mapped code are
 * replaced by an escape character followed by a pair of hex digits. Characters
 * without a mapped code are dropped.
 */
public class ZPL2StringValueEscaper {
   /**
    * Keys include the printable '^' and '~', so these are escaped like non-ASCII characters; each
    * value is two hex digits appended after the escape character.
    */
   private final Map<Character, String> escapeMap = new HashMap<>();

   // Escape chars in order of preference
   private final static char[] PREFERRED_ESCAPE_CHARS = { '|', '_', '`', '{',
         '}', '[', ']', '@', '!', '#', '<', '>' };

   /**
    * Set only by calls that change their input, and null when chooseEscapeChar finds no free
    * character.
    */
   private String escapeChar;
   private boolean changed;

   public ZPL2StringValueEscaper() {
      escapeMap.put('^', "5E");

      escapeMap.put('~', "7E");

      // 128-255
      escapeMap.put('\u00C7', "80");
      escapeMap.put('\u00FC', "81");
      escapeMap.put('\u00E9', "82");
      escapeMap.put('\u00E2', "83");
      escapeMap.put('\u00E4', "84");
      escapeMap.put('\u00E0', "85");
      escapeMap.put('\u00E5', "86");
      escapeMap.put('\u00E7', "87");
      escapeMap.put('\u00EA', "88");
      escapeMap.put('\u00EB', "89");
      escapeMap.put('\u00E8', "8A");
      escapeMap.put('\u00EF', "8B");
      escapeMap.put('\u00EE', "8C");
      escapeMap.put('\u00EC', "8D");
      escapeMap.put('\u00C4', "8E");
      escapeMap.put('\u00C5', "8F");
      // 144
      escapeMap.put('\u00C9', "90");
      escapeMap.put('\u00E6', "91");
      escapeMap.put('\u00C6', "92");
      escapeMap.put('\u00F4', "93");
      escapeMap.put('\u00F6', "94");
      escapeMap.put('\u00F2', "95");
      escapeMap.put('\u00FB', "96");
      escapeMap.put('\u00F9', "97");
      escapeMap.put('\u00FF', "98");
      // 153
      escapeMap.put('\u00D6', "99");
      escapeMap.put('\u00DC', "9A");
      // 155
      escapeMap.put('\u00F8', "9B");
      escapeMap.put('\u00A3', "9C");
      escapeMap.put('\u00D8', "9D");
      // 158
      escapeMap.put('\u00D7', "9E");
      escapeMap.put('\u0192', "9F");
      escapeMap.put('\u00E1', "A0");
      escapeMap.put('\u00ED', "A1");
      escapeMap.put('\u00F3', "A2");
      escapeMap.put('\u00FA', "A3");
      escapeMap.put('\u00F1', "A4");
      escapeMap.put('\u00D1', "A5");
      escapeMap.put('\u00AA', "A6");
      escapeMap.put('\u00B0', "A7");
      escapeMap.put('\u00BF', "A8");
      escapeMap.put('\u00AE', "A9");
      escapeMap.put('\u00BD', "AB");
      escapeMap.put('\u00BC', "AC");
      escapeMap.put('\u00A1', "AD");
      escapeMap.put('\u00AB', "AE");
      escapeMap.put('\u00BB', "AF");
      // 181
      escapeMap.put('\u00C1', "B5");
      escapeMap.put('\u00C2', "B6");
      escapeMap.put('\u00C0', "B7");
      escapeMap.put('\u00A9', "B8");
      // 189
      escapeMap.put('\u00A2', "BD");
      escapeMap.put('\u00A5', "BE");
      // 198
      escapeMap.put('\u00E3', "C6");
      escapeMap.put('\u00C3', "C7");

      // 208
      escapeMap.put('\u00F0', "D0");
      escapeMap.put('\u00D0', "D1");
      escapeMap.put('\u00CA', "D2");
      escapeMap.put('\u00CB', "D3");
      escapeMap.put('\u00C8', "D4");
      escapeMap.put('\u0131', "D5");
      escapeMap.put('\u00CD', "D6");
      escapeMap.put('\u00CE', "D7");
      escapeMap.put('\u00CF', "D8");
      escapeMap.put('\u00CC', "DE");
      escapeMap.put('\u00D3', "E0");
      escapeMap.put('\u00DF', "E1");
      escapeMap.put('\u00D4', "E2");
      escapeMap.put('\u00D2', "E3");
      escapeMap.put('\u00F5', "E4");
      escapeMap.put('\u00D5', "E5");
      escapeMap.put('\u00B5', "E6");
      escapeMap.put('\u00FE', "E7");
      escapeMap.put('\u00DE', "E8");
      escapeMap.put('\u00DA', "E9");
      escapeMap.put('\u00DB', "EA");
      escapeMap.put('\u00D9', "EB");
      escapeMap.put('\u00FD', "EC");
      escapeMap.put('\u00DD', "ED");
      escapeMap.put('\u00B4', "EF");
      // 247
      escapeMap.put('\u00B8', "F7");
      // 249
      escapeMap.put('\u00A8', "F9");
      escapeMap.put('\u00B7', "FA");
   }

   public String getEscapeChar() {
      return escapeChar;
   }

   public boolean isChanged() {
      return changed;
   }

   /**
    * Escape a string value. It also sets the changed and escapeChar properties.
    * 
    * @param strValue
    *           the string value to escape
    * @return the escaped value
    */
   public String escape(String strValue) {
      // Reset first so that null or empty input reports unchanged; escapeChar is not reset and
      // keeps the value from an earlier call.
      changed = false;
      if (strValue == null || strValue.isEmpty()) {
         return strValue;
      }

      // Indexed by character code; only codes 0x20 to 0x7E reach it, because lower and higher
      // codes take the escape branch.
      boolean usedChars[] = new boolean[0x80];

      // init lazily
      int escapeIdx[] = null;
      int escapeCount = 0;

      for (int i = 0; i < strValue.length(); i++) {
         char ch = strValue.charAt(i);

         // Control characters, non-ASCII characters and mapped characters are
         // escaped; the remaining printable ASCII characters are recorded as
         // used so they are not picked as the escape character
         if (ch >= 0x7F || ch < 0x20 || escapeMap.containsKey(ch)) {
            // Allocated on the first escaped character and sized to the whole string, which bounds
            // how many positions can be recorded.
            if (escapeCount == 0) {
               escapeIdx = new int[strValue.length()];
            }

            escapeIdx[escapeCount++] = i;
         } else {
            // '^' and '~' never get here because they are mapped, which is why chooseEscapeChar
            // marks them by hand before its fallback scan.
            usedChars[ch] = true;
         }
      }

      // no change
      if (escapeCount == 0) {
         return strValue;
      }

      changed = true;

      // Only characters absent from the input are eligible, so a literal character can never be
      // read back as an escape.
      escapeChar = chooseEscapeChar(usedChars);

      // The capacity is only a starting guess: each mapped character grows from one to three
      // characters, so the builder may still expand.
      StringBuilder buf = new StringBuilder(strValue.length() + escapeCount);

      int curPos = 0;

      // For example, "a^b" records index 1 and marks 'a' and 'b'; '|' is free, so the output is
      // "a|5Eb". A tab in "a\tb" has no code and yields "ab", with changed still true.
      for (int i = 0; i < escapeCount; i++) {
         int escapeCharIdx = escapeIdx[i];

         char charToReplace = strValue.charAt(escapeCharIdx);
         String replaceCode = escapeMap.get(charToReplace);

         buf.append(strValue.substring(curPos, escapeCharIdx));
         // Characters with no code, such as control characters or unmapped non-ASCII characters,
         // append nothing and are dropped. Mapped characters are dropped too when no escape
         // character was found.
         if (replaceCode != null && escapeChar != null) {
            buf.append(escapeChar).append(replaceCode);
         }

         curPos = escapeCharIdx + 1;
      }

      buf.append(strValue.substring(curPos));

      return buf.toString();
   }

   /**
    * Returns the first preferred character not seen in the input, and falls back to a wider scan
    * only when every preferred one occurs.
    */
   private String chooseEscapeChar(boolean[] usedChars) {
      for (char candidate : PREFERRED_ESCAPE_CHARS) {
         if (!usedChars[candidate]) {
            return String.valueOf(candidate);
         }
      }

      // mark "POISON" symbols as used
      usedChars['\\'] = true;
      usedChars['^'] = true;
      usedChars['~'] = true;

      // Scans codes upward from 0x20, so the lowest unmarked code wins; null is returned only when
      // this scan finds nothing.
      for (char candidate = 0x20; candidate < usedChars.length; candidate++) {
         if (!usedChars[candidate]) {
            return String.valueOf(candidate);
         }
      }

      return null;
   }
}
