package at.grabner.circleprogress;

/** Stand-in for the CircleProgressView library's text modes: the one that the app uses. */
public enum TextMode {
	TEXT
}
