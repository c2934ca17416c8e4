/*
 * Adapts the GLSurfaceView.Renderer callbacks to three abstract hooks for subclasses.
 * onSurfaceCreated applies the static clearColor and then calls onSurfaceReady. onSurfaceChanged
 * sets the viewport to the whole surface, passes the size to DescriptorContext and runs
 * GlStatus.check, all before onResize. onDrawFrame forwards to drawFrame with 0 as the int
 * argument.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.DescriptorContext;
import unnamed.GlStatus;

public abstract class BaseRenderer implements GLSurfaceView.Renderer{

    public static Context context = null;
    public static float[] clearColor = new float[] { 0.2f, 0.2f, 0.2f, 1.0f };

    public abstract void drawFrame(GL10 gl, int i);

    public abstract void onResize(GL10 gl, int width, int height);

    public abstract void onSurfaceReady(GL10 gl);

    @Override
    public void onDrawFrame(GL10 gl){
        drawFrame(gl, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height){
        // The viewport and the DescriptorContext size are set before onResize runs, so subclass
        // code already sees the new size in effect.
        GLES20.glViewport(0, 0, width, height);
        DescriptorContext.setSurfaceSize(width, height);
        GlStatus.check();
        onResize(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config){
        // The scene reads clearColor again on every frame, so a later change applies at once.
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        onSurfaceReady(gl);
    }
}
