package com.garnotra.ec.intro;

/**
 * How the app was launched; the constructor value is not stored, so only the constant name
 * carries meaning.
 */
public enum LaunchSource {
	NOBUNDLE(0),
	FCM(1),
	SCHEME(2),
	LOGIN_ACTION_EVENT(3);

	LaunchSource(int value) {}
}
