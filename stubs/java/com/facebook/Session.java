// Stand-in for the Facebook SDK's Session. Nothing is cached here, so no session ever opens.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {
	public static Session openActiveSessionFromCache(Context ctx) {
		return null;
	}

	public static Session getActiveSession() {
		return null;
	}

	public boolean onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
