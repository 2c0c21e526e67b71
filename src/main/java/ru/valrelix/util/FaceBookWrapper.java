package ru.valrelix.util;

import com.facebook.Session;

import ru.valrelix.lib.L;

public class FaceBookWrapper {
	/** Opens the Facebook session cached by an earlier login, if there is one. */
	public static void init() {
		Session.openActiveSessionFromCache(L.getContext());
	}
}
