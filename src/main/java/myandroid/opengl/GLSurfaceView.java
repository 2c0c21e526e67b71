package myandroid.opengl;

import android.content.Context;

/**
 * The game's own GL surface view.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
	public GLSurfaceView(Context ctx) {
		super(ctx);
	}
}
