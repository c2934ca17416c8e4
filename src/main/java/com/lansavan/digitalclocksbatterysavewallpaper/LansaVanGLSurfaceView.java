package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * GL view that draws only on demand. A Handler loop decides when to request each frame.
 */
public class LansaVanGLSurfaceView extends GLSurfaceView {

    public final Handler handler = new Handler();


    public boolean glEnabled = false;

    public final Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            scheduleRender();
        }
    };

    // Emulators are accepted, other devices need OpenGL ES 2.0
    public final boolean supportsGles2() {

        // Emulator builds, detected by fingerprint, are accepted without checking the GL version.
        if (Build.FINGERPRINT.startsWith("generic")) {
            return true;
        }


        ActivityManager am = (ActivityManager) GlobalApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;

        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES 2.0.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /**
     * Pending runs are removed first so only one is ever queued. A frame is drawn while the scene
     * animates, or once after restartPending, which is then cleared. Without GL nothing is queued.
     */
    public void scheduleRender() {
        handler.removeCallbacks(renderTask);
        if (!glEnabled) return;
        if (LansaVanRenderer.timeProvider.isAnimating()) {
            requestRender();
        } else if (LansaVanRenderer.restartPending) {
            LansaVanRenderer.restartPending = false;
            requestRender();
        }
        // An interval of 0 falls back to polling every 60 ms.
        if (LansaVanRenderer.frameInterval != 0L) {
            handler.postDelayed(renderTask, LansaVanRenderer.frameInterval);
        } else {
            handler.postDelayed(renderTask, 60L);
        }
    }


    public LansaVanGLSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public LansaVanGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // In edit mode, or without ES 2.0, no renderer is set and glEnabled stays false. There is
        // no GL thread then, so the surface callbacks, which pass on to it, are not taken.
        if (isInEditMode() || !supportsGles2()) {
            getHolder().removeCallback(this);
            return;
        }

        glEnabled = true;
        setEGLContextClientVersion(2);
        // 8 bits each for RGBA, a 16-bit depth buffer and a 1-bit stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 1);

        // Takes the renderer from the running wallpaper engine, creating an engine if none exists
        // yet. Without the service it uses the LansaVanRenderer singleton, creating one if needed.
        if (OpenGLES2WallpaperService.getInstance() != null) {

            if (OpenGLES2WallpaperService.getInstance().getEngine() != null){

                LansaVanRenderer r =  OpenGLES2WallpaperService.getInstance().getEngine().renderer;

                if (r != null){
                    setRenderer(r);
                }


            } else {

                //Creating engine


                LansaVanRenderer r =  ((OpenGLES2WallpaperService.WallpaperEngine) OpenGLES2WallpaperService.getInstance().onCreateEngine()).renderer;

                if (r != null){
                    setRenderer(r);
                }

            }

        } else {

            LansaVanRenderer r =  LansaVanRenderer.getInstance() != null ? LansaVanRenderer.getInstance() : LansaVanRenderer.create(context.getApplicationContext());
            setRenderer(r);

        }

        // Frames are drawn only when requestRender is called, which scheduleRender does.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        getHolder().setFormat(android.graphics.PixelFormat.TRANSPARENT);
    }

    public void stopRendering() {
        handler.removeCallbacks(renderTask);
    }

    @Override
    public void onPause() {
        if (glEnabled) super.onPause();
        // onResume does not restart the loop. Only a change back to VISIBLE in
        // onWindowVisibilityChanged does.
        stopRendering();
    }

    @Override
    public void onResume() {
        if (glEnabled) super.onResume();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (!isInEditMode()) {
                scheduleRender();
            }
        } else {
            handler.removeCallbacks(renderTask);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }
}
