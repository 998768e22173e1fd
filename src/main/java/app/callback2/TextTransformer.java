/*
 * Declares one operation that maps an input string to an output string.
 */
package app.callback2;

public interface TextTransformer {
    String transform(String text);
}
