/*
 * Stand-in for the game's native engine libmycity.so, which is not in this repository. It
 * implements every native method of the Java side and logs each call through android.util.Log
 * (tag "mycity") as the method's name and its arguments. Booleans come from a small table,
 * falling back to the environment variable of the same name ("1" is true); strings come from the
 * environment variable of the method's name, else "".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define A JNIEnv *e, jobject o
#define NI(r, n) JNIEXPORT r JNICALL Java_ru_valrelix_util_NativeInterface_##n
#define CA(r, n) JNIEXPORT r JNICALL Java_ru_valrelix_mycity_CityGameActivity_##n
#define BOOL(n) NI(jboolean, n)(A) { return get(e, #n); }
#define V0(n) NI(void, n)(A) { lg(e, #n, ""); }
#define V1(n, T, t) NI(void, n)(A, T v) { lg(e, #n, t, v); }
#define STR(n) NI(jstring, n)(A) { const char *v = getenv(#n); lg(e, #n, ""); return (*e)->NewStringUTF(e, v ? v : ""); }

static struct { char k[128]; int v; } tab[64];
static int ntab;
static char storage[1024];

/* Logs name followed by the arguments, typed by t: f float, z boolean, i int, s string. */
static void lg(JNIEnv *e, const char *name, const char *t, ...) {
	char m[4096], a[1024];
	va_list ap;
	va_start(ap, t);
	snprintf(m, sizeof m, "%s", name);
	for (; *t; t++) {
		if (*t == 'f') {
			snprintf(a, sizeof a, "%g", va_arg(ap, double));
			if (!strpbrk(a, ".ein")) strcat(a, ".0");
		} else if (*t == 'z') snprintf(a, sizeof a, "%s", va_arg(ap, int) ? "true" : "false");
		else if (*t == 'i') snprintf(a, sizeof a, "%d", va_arg(ap, int));
		else {
			jstring s = va_arg(ap, jstring);
			const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
			snprintf(a, sizeof a, "%s", c ? c : "null");
			if (c) (*e)->ReleaseStringUTFChars(e, s, c);
		}
		strncat(m, " ", sizeof m - strlen(m) - 1);
		strncat(m, a, sizeof m - strlen(m) - 1);
	}
	va_end(ap);
	jclass log = (*e)->FindClass(e, "android/util/Log");
	jmethodID i = (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*e)->CallStaticIntMethod(e, log, i, (*e)->NewStringUTF(e, "mycity"), (*e)->NewStringUTF(e, m));
}

static int find(const char *k) {
	for (int i = 0; i < ntab; i++) if (!strcmp(tab[i].k, k)) return i;
	return -1;
}

static void set(const char *k, int v) {
	int i = find(k);
	if (i < 0 && ntab < 64) snprintf(tab[i = ntab++].k, sizeof tab[0].k, "%s", k);
	if (i >= 0) tab[i].v = v;
}

static jboolean get(JNIEnv *e, const char *k) {
	int i = find(k);
	const char *env = getenv(k);
	jboolean v = i >= 0 ? tab[i].v : env && !strcmp(env, "1");
	lg(e, k, "z", v);
	return v;
}

/* Reads a Java string into buf. */
static const char *cs(JNIEnv *e, jstring s, char *buf, size_t n) {
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	snprintf(buf, n, "%s", c);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return buf;
}

BOOL(isGoogleIABEnabled) BOOL(isAmazonIAPEnabled) BOOL(isSamsungIAPEnabled) BOOL(isGATrackerEnabled)
BOOL(isFlurryEnabled) BOOL(skipAmazonTestModeCheck) BOOL(isSamsungIAPTestMode)
STR(getFlurryApiKey) STR(getGATrackerKey) STR(getGoogleCheckoutKey) STR(getBillingPrefix)
STR(getBuildVersion) STR(getNetInfo) STR(getSamsungItemGroupId)

NI(jboolean, getConfigBool)(A, jstring k) { char b[128]; return get(e, cs(e, k, b, sizeof b)); }
NI(void, setConfigBool)(A, jstring k, jboolean v) { char b[128]; lg(e, "setConfigBool", "sz", k, v); set(cs(e, k, b, sizeof b), v); }
NI(jboolean, hasFinishedCustomCampaign)(A, jstring k) { return Java_ru_valrelix_util_NativeInterface_getConfigBool(e, o, k); }
NI(void, finishCustomCampaign)(A, jstring k) { char b[128]; lg(e, "finishCustomCampaign", "s", k); set(cs(e, k, b, sizeof b), 1); }
NI(jstring, getStoragePath)(A) { lg(e, "getStoragePath", ""); return (*e)->NewStringUTF(e, storage); }
NI(void, setPaths)(A, jstring f, jstring c, jstring x) { lg(e, "setPaths", "sss", f, c, x); cs(e, f, storage, sizeof storage); }
V0(nativeInit) V0(onStart) V0(onStop) V0(onPause) V0(onResume) V0(onTimeChanged) V0(shutdownStorageGracefully)
V1(setPixelDensity, jfloat, "f") V1(onWindowFocusChanged, jboolean, "z") V1(soundExtraMute, jboolean, "z")
V1(showShopWindow, jboolean, "z") V1(setDeviceInfo, jstring, "s")
NI(void, nativeLog)(A, jint l, jstring t, jstring m) { lg(e, "nativeLog", "iss", l, t, m); }
NI(void, setOnlinePrice)(A, jstring s, jstring p) { lg(e, "setOnlinePrice", "ss", s, p); }
NI(void, nativePurchaseItem)(A, jstring s, jstring i, jstring m, jstring k) { lg(e, "nativePurchaseItem", "ssss", s, i, m, k); }

CA(void, nativeInitClassLoader)(A, jobject l) { lg(e, "nativeInitClassLoader", ""); }
CA(void, nativeCrashHandlerInit)(A) { lg(e, "nativeCrashHandlerInit", ""); }
CA(jboolean, nativeMainMenuOpen)(A) { return get(e, "nativeMainMenuOpen"); }
CA(void, nativeGLstart)(A) { lg(e, "nativeGLstart", ""); }
CA(void, nativeGLstop)(A) { lg(e, "nativeGLstop", ""); }
CA(void, nativeTouchClick)(A, jfloat x, jfloat y) { lg(e, "nativeTouchClick", "ff", x, y); }
CA(void, nativeTouchMove)(A, jfloat x, jfloat y, jfloat dx, jfloat dy, jfloat px, jfloat py) { lg(e, "nativeTouchMove", "ffffff", x, y, dx, dy, px, py); }
CA(void, nativeTouchZoom)(A, jfloat z) { lg(e, "nativeTouchZoom", "f", z); }
CA(void, nativeTouchUp)(A, jfloat x, jfloat y, jboolean c) { lg(e, "nativeTouchUp", "ffz", x, y, c); }
CA(void, nativeTouchDown)(A, jfloat x, jfloat y) { lg(e, "nativeTouchDown", "ff", x, y); }
CA(void, nativeGameObjectClick)(A, jint i) { lg(e, "nativeGameObjectClick", "i", i); }

JNIEXPORT void JNICALL Java_ru_valrelix_lib_cgKeyboard_nativeKeyboardDone(A, jstring s) { lg(e, "nativeKeyboardDone", "s", s); }
JNIEXPORT void JNICALL Java_ru_valrelix_mycity_NativeGLRenderer_nativeSurfaceCreated(A) { lg(e, "nativeSurfaceCreated", ""); }
JNIEXPORT void JNICALL Java_ru_valrelix_mycity_NativeGLRenderer_nativeSurfaceChanged(A, jint w, jint h) { lg(e, "nativeSurfaceChanged", "ii", w, h); }
JNIEXPORT void JNICALL Java_ru_valrelix_mycity_NativeGLRenderer_nativeDrawFrame(A) { lg(e, "nativeDrawFrame", ""); }
