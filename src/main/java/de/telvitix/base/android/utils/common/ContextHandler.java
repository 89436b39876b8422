/*
 * Holds the app's Context and current Activity in static fields and passes two events to
 * registered handlers. A context change goes to every IContextChangedHandler, and an activity
 * result goes to IActivityResultHandlers until one claims it. setActivity fills the context on
 * first use, so localize works once either setter has run; before that it fails with a
 * NullPointerException.
 */
package de.telvitix.base.android.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;
import java.util.HashSet;

public class ContextHandler {
	
	private static Context context;
	private static Activity activity;
	/**
	 * Hash sets drop duplicate registrations and iterate in no fixed order.
	 */
	private static final Collection<IActivityResultHandler> activityHandlers = new HashSet<IActivityResultHandler>();
	private static final Collection<IContextChangedHandler> contextHandlers = new HashSet<IContextChangedHandler>();
	
	public static void addHandler(IContextChangedHandler handler) {
		contextHandlers.add(handler);
	}
	
	public static void removeHandler(IContextChangedHandler handler) {
		contextHandlers.remove(handler);
	}
	
	public static void addHandler(IActivityResultHandler handler) {
		activityHandlers.add(handler);
	}
	
	public static void removeHandler(IActivityResultHandler handler) {
		activityHandlers.remove(handler);
	}
	
	private ContextHandler() {
	} //Not instanstabel
	
	public static Context getContext() {
		return context;
	}
	
	public static void setContext(Context context) {
		ContextHandler.context = context;
		// Handlers run after the field is assigned, so getContext() inside contextChanged returns
		// the new value.
		for (IContextChangedHandler handler : contextHandlers) {
			handler.contextChanged();
		}
	}

	public static Activity getActivity() {
		return ContextHandler.activity;
	}
	
	public static void setActivity(Activity activity) {
		ContextHandler.activity = activity;
		// Only the first activity supplies the context; later activities do not replace it.
		if (ContextHandler.context == null) {
			ContextHandler.setContext(activity.getApplicationContext());
		}
	}
	
	public static String localize(int messageId) {
		return context.getString(messageId);
	}
	
	public static String localize(int messageId, Object... formatArgs) {
		return context.getString(messageId, formatArgs);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityResultHandler handler : activityHandlers) {
			// A true return consumes the result and stops the loop.
			if (handler.onActivityResult(requestCode, resultCode, data)) {
				break;
			}
		}
	}
}
