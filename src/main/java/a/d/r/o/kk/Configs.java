/*
 * One element of App.configs, filled from the config list.
 */
package a.d.r.o.kk;

/** One entry of the config list; p is an app's package name. */
public class Configs {
	public String p;
}
