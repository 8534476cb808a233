/* Stand-in for the utility classes of the commercial licensing library (not served by any registry). */
package dev.util;

import java.util.ArrayList;
import java.util.List;

/** Splits at each delimiter, keeping empty tokens. */
public class DelimiterStringTokenizer {
    private final char delimiter;

    public DelimiterStringTokenizer(char delimiter) {
        this.delimiter = delimiter;
    }

    public List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == delimiter) {
                tokens.add(text.substring(start, i));
                start = i + 1;
            }
        }
        return tokens;
    }
}
