/* Stand-in for the CircleProgressView library's text modes: the one that the app uses. */
package at.grabner.circleprogress;

/**
 * Holds only TEXT, unlike the library, which also has PERCENT and VALUE.
 */
public enum TextMode {
	TEXT
}
