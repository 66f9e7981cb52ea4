/*
 * Wraps a private shared-preferences file as a process-wide singleton that stores the current
 * state as an enum name. The dialogs read it to tag the facts they save, and the state service
 * writes it when the state changes. The key comes from a string resource, and OSV is the default
 * when no value is stored.
 */
package com.solnonia.hvat.commandalkon.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.solnonia.hvat.commandalkon.state.CommandAlkonState;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.util.EnumParser;

public class CommandAlkonPreferences {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Resources resources;
	
	private static CommandAlkonPreferences instance;
	/**
	 * Only the first caller's context builds the instance; every later context argument is
	 * ignored.
	 */
	public static CommandAlkonPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new CommandAlkonPreferences(context);
		}
		
		return instance;
	}
	
	private CommandAlkonPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences("com.solnonia.hvat.commandalkon_preferences", Context.MODE_PRIVATE);		
		// A single editor is created here and reused for every setState call.
		editor = sharedPreferences.edit();
		resources = context.getResources();
	}
	
	public CommandAlkonState getState() {
		String state = sharedPreferences.getString(resources.getString(ResourceIds.key_prefs_current_commandalkon_state), CommandAlkonState.OSV.name());
		// OSV is passed as the fallback in case the stored text does not name a known constant.
		return EnumParser.parseEnum(CommandAlkonState.class, state, CommandAlkonState.OSV);
	}

	public void setState(CommandAlkonState state) {
		editor.putString(resources.getString(ResourceIds.key_prefs_current_commandalkon_state), state.name());
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}
	
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
}
