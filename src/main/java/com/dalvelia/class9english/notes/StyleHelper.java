package com.dalvelia.class9english.notes;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up action bar styles (drawable resources) by name and keeps each id once found.
 */
public class StyleHelper {

	private final Map<String, Integer> styles = new HashMap<String, Integer>();

	public int getStyle(Context context, String name) {
		Integer style = styles.get(name);
		if (style == null) {
			style = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			styles.put(name, style);
		}
		return style;
	}
}
