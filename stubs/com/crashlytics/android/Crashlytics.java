/* Stand-in for the Crashlytics kit, which no registry here serves: it reports nothing. */
package com.crashlytics.android;

/**
 * An empty class: the real kit collects crash reports, and this one has nothing.
 */
public class Crashlytics {
}
