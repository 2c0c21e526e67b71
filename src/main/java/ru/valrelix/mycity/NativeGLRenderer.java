/*
 * Forwards each GLSurfaceView renderer callback, on the GL thread, to a static native method, so
 * the engine creates, resizes and draws with the GL context current; only the width and height are
 * passed on.
 */
package ru.valrelix.mycity;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's surface and frame events to the engine.
 */
public class NativeGLRenderer implements GLSurfaceView.Renderer {
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeSurfaceCreated();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeSurfaceChanged(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		nativeDrawFrame();
	}

	private static native void nativeSurfaceCreated();
	private static native void nativeSurfaceChanged(int width, int height);
	private static native void nativeDrawFrame();
}
