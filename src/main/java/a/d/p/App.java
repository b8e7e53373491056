/*
 * Keeps the app-wide state on the Application object. Each art's colouring progress is stored as
 * Gson JSON in the private "saves" preferences under the art's name and is cached in memory. The
 * unlock flags live in the separate "unlocks" preferences. Reads check the cache first, and saves
 * and removals update the cache and the preferences together so the two agree.
 */
package a.d.p;

import a.d.r.o.SvgData;
import a.d.r.o.kk.Configs;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class App extends Application {

	public static Configs[] configs;
	private final Gson gson = new Gson();
	private final Map<String, SvgData> svgDatas = new HashMap<String, SvgData>();

	private SharedPreferences saves() {
		return getSharedPreferences("saves", MODE_PRIVATE);
	}

	private SharedPreferences unlocks() {
		return getSharedPreferences("unlocks", MODE_PRIVATE);
	}

	/** The same instance is handed out for a name until the process ends. */
	public SvgData getSvgData(String name) {
		// A miss is cached too, including a null when nothing is stored, so later calls for that
		// name return the cached null until saveSvgData replaces it.
		if (!svgDatas.containsKey(name)) {
			String json = saves().getString(name, null);
			svgDatas.put(name, json == null ? null : gson.fromJson(json, SvgData.class));
		}
		return svgDatas.get(name);
	}

	public void saveSvgData(SvgData data) {
		svgDatas.put(data.getName(), data);
		// apply() writes in the background, but the cache already holds data, so a following
		// getSvgData sees it at once.
		saves().edit().putString(data.getName(), gson.toJson(data)).apply();
	}

	public void removeSave(String name) {
		svgDatas.remove(name);
		saves().edit().remove(name).apply();
	}

	public String[] getAllSave() {
		// The TreeSet sorts the names as strings, so "arts/1.svg" comes before "arts/10.svg",
		// which comes before "arts/2.svg".
		return new TreeSet<String>(saves().getAll().keySet()).toArray(new String[0]);
	}

	public void doUnlockAll(boolean unlock) {
		unlocks().edit().putBoolean("all", unlock).apply();
	}

	public void doRemoveAdsAndUnlock(boolean unlock) {
		unlocks().edit().putBoolean("adsAndAll", unlock).apply();
	}

	public boolean isUnlocked() {
		// Either flag unlocks, and both read as false when they were never written.
		return unlocks().getBoolean("all", false) || unlocks().getBoolean("adsAndAll", false);
	}
}
