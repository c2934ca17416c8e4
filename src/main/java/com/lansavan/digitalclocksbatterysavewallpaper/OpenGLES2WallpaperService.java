/*
 * Runs the clock as a live wallpaper. The service sets up a memory cache when created and builds a
 * new WallpaperEngine on each onCreateEngine, keeping static references to itself and to the
 * latest engine. The engine drives its renderer in when-dirty mode, so a frame is drawn only when
 * update() calls requestRender(). update() reposts itself on the service's handler while the
 * wallpaper is visible. That loop is cancelled when the wallpaper is hidden, destroyed or loses
 * its surface. Static flags on LansaVanRenderer (surfaceHandled, restartPending, needToRestart)
 * are also set by the activities, and the next tick turns them into a redraw. While visible,
 * accelerometer samples feed a shake detector, and touches and home-screen offsets go straight to
 * the renderer.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import unnamed.MemoryCache;
import unnamed.PendingUpdates;
import unnamed.TaggedLogger;

public class OpenGLES2WallpaperService extends GLWallpaperService {
	/**
	 * Set by the constructor, so getInstance() returns null until the service has been
	 * constructed.
	 */
	public static OpenGLES2WallpaperService instance=null;
	/**
	 * Static and created only by the first constructor call, so every later service instance and
	 * onCreate share the same logger.
	 */
	public static TaggedLogger logger;
	public static boolean ready=false;
	public static Context appContext;
	
	/**
	 * Every update tick is posted to this handler, so removeCallbacks on it is what stops the
	 * redraw loop.
	 */
	public final Handler handler=new Handler();
    public WallpaperEngine engine=null;

    public static Handler getHandler(OpenGLES2WallpaperService service) {
		return service.handler;
	}
	
	public static OpenGLES2WallpaperService getInstance()
	{
		return instance;
	}
	
	public class WallpaperEngine extends GLEngine {
		public LansaVanRenderer renderer=null;
		public TaggedLogger logger=null;
		public SensorManager sensorManager;
		/**
		 * -10000 marks "no sample yet". The shake check skips any pair whose previous value is
		 * this marker, so the first reading after a reset is never compared against anything.
		 */
		public float lastMagnitude = -10000;
		public float prevMagnitude = 0;
		public boolean shakeDetected = false;
		
		/**
		 * Builds the renderer with the application context and gets the sensor manager through
		 * BaseRenderer.context, which must already be non-null at this point.
		 */
		public WallpaperEngine() {
			super();
			
			logger = new TaggedLogger("LansaVanEngine");
			logger.d("LansaVanEngine()", false);  
            setEGLContextClientVersion(2);
            setEGLConfigChooser(true);            
            renderer = new LansaVanRenderer(getApplicationContext());
            setRenderer(renderer);	        
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            sensorManager = (SensorManager) BaseRenderer.context.getSystemService(Context.SENSOR_SERVICE);
        }
		
		/**
		 * A single shared instance, so each removeCallbacks(updateRunnable) cancels exactly the
		 * pending tick and never leaves two loops running.
		 */
		public final Runnable updateRunnable=new Runnable()
		{
			@Override
			public void run()
			{
				update();
			}
		};
		
		/**
		 * Removing the pending tick first lets onSurfaceChanged and onVisibilityChanged call
		 * update() without starting a second loop. Only one render branch runs per tick, checked
		 * in order: surfaceHandled, then needsRender(), then restartPending. A pending restart
		 * therefore waits while needsRender() keeps returning true. For example, with
		 * frameInterval 1000 the loop ticks once a second.
		 */
		public void update()
		{
			getHandler(OpenGLES2WallpaperService.this).removeCallbacks(updateRunnable);
				        
			if(renderer == null || LansaVanRenderer.instance == null)
			{
				// Until the renderer has a static instance, the loop retries every 300 ms instead
				// of rendering.
				getHandler(OpenGLES2WallpaperService.this).postDelayed(updateRunnable, 300);				
				return;
			}	  			 		      		
		
			if(LansaVanRenderer.surfaceHandled == true)
			{
				// Clearing the flag here makes the restart request fire once per surfaceHandled
				// signal.
				LansaVanRenderer.surfaceHandled = false;
				LansaVanRenderer.needToRestart = true;				
				requestRender();
			}
			else if(LansaVanRenderer.timeProvider.needsRender())
			{
				requestRender();
			}
			else if(LansaVanRenderer.restartPending == true)
			{
				LansaVanRenderer.restartPending = false;							
				requestRender();
			}
			
			// A frameInterval of 0 falls back to a fixed 60 ms tick.
			if(LansaVanRenderer.frameInterval != 0)
			{									
				getHandler(OpenGLES2WallpaperService.this).postDelayed(updateRunnable, LansaVanRenderer.frameInterval);
			}
			else
			{			
				getHandler(OpenGLES2WallpaperService.this).postDelayed(updateRunnable, 60);
			}
		}
		
		public final SensorEventListener sensorListener = new SensorEventListener() {
	        public void onSensorChanged(SensorEvent se) {
	          if (se.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	            float x = se.values[0];
	            float y = se.values[1];
	            float z = se.values[2];
	            prevMagnitude = lastMagnitude;
	            // Length of the acceleration vector in m/s²; at rest it is close to gravity, about
	            // 9.8.
	            lastMagnitude = (float) Math.sqrt(x*x + y*y + z*z);
	            // a sudden rise of the acceleration magnitude counts as a shake
	            if (prevMagnitude != -10000 && lastMagnitude - prevMagnitude > 3)
	            {
	            	// Consecutive magnitudes must rise by more than 3. shakeRise gets that rise
	            	// scaled down by 1000, e.g. 9.8 → 14.8 gives 0.005.
	            	renderer.shakeRise = (lastMagnitude - prevMagnitude) / 1000;
	            	shakeDetected = true; 	            	
	            }
	          }
	        }


			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}		
	    	};
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {						
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			logger.d("onDestroy()", false); 	
			// Marks needToRestart before releasing, so the renderer state is rebuilt on its next
			// start.
			if(renderer != null && LansaVanRenderer.instance != null)
			{
				LansaVanRenderer.needToRestart = true;
				renderer.release();
			}
			super.onDestroy();
			// Cancels the tick after teardown so no update() runs against a destroyed engine.
			getHandler(OpenGLES2WallpaperService.this).removeCallbacks(updateRunnable);						
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			if(renderer!=null)
			{				
				renderer.onOffsetChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			}			
			
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {			
									
			super.onSurfaceChanged(holder, format, width, height);
			update();			
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			logger.d("onSurfaceCreated()", false); 					
			super.onSurfaceCreated(holder);
			// surfaceReady is raised only when the renderer already has an instance.
			if(renderer!=null && renderer.getInstance()!=null)
			{
				LansaVanRenderer.surfaceReady = true;
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);			
			getHandler(OpenGLES2WallpaperService.this).removeCallbacks(updateRunnable);
		}

		@Override
		public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
			super.onSurfaceRedrawNeeded(holder);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if(renderer!=null)
			{				
				renderer.onTouchEvent(event);
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			
			super.onVisibilityChanged(visible);
			logger.d("onVisibilityChanged()", false);
			
			if(renderer!=null)
			{				
				// Preview mode (the wallpaper picker) sets aspectFitted; on the home screen it is
				// cleared.
				LansaVanRenderer.aspectFitted = isPreview();				
				renderer.updateBatteryMonitoring(visible);												
			}
			
			if(visible)
			{
				// The accelerometer is registered only while visible and unregistered when hidden,
				// so no sensor events arrive in the background.
				sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);							
				
				if(PendingUpdates.count > 0)
				{
					// Queued updates are flushed only when the count is positive and the wallpaper
					// becomes visible.
					PendingUpdates.flush(false);					
				}
				
				update();						
			}
			else
			{					
				sensorManager.unregisterListener(sensorListener);
				// Resets the marker so the first sample after becoming visible again cannot
				// register as a shake.
				lastMagnitude = -10000;
				getHandler(OpenGLES2WallpaperService.this).removeCallbacks(updateRunnable);								
			}
		}		
	}	
	
	public WallpaperEngine getEngine()
	{
		return engine;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();				
		
		logger.d("OpenGLES2WallpaperService(): onCreate()", false);		
		
		// 10 × 1024 × 1024 = 10,485,760 bytes handed to MemoryCache.init.
		int size=10*1024*1024;		
		
		MemoryCache.init(size);
			
		try
		{
			ready = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ready = false;
		}	
	}
	
	@Override
	public WallpaperService.Engine onCreateEngine() {

		appContext=getApplicationContext();
		logger.d("OpenGLES2WallpaperService(): onCreateEngine()", false);		
		// Each new engine replaces the stored one, so getEngine() and onDestroy only see the most
		// recent engine.
		engine = new WallpaperEngine();		
		return engine;			
	}

	@Override
	public void onDestroy() {
		logger.d("OpenGLES2WallpaperService(): onDestroy()", false);
		
		if(LansaVanRenderer.getInstance()!=null)
		{
			LansaVanRenderer.needToRestart = true;
		}
		
		super.onDestroy();
		
		if(engine!=null)
		{
			// After the base teardown, the latest engine's GL thread, if any, is asked to exit.
			GLEngine.GLThread glThread=engine.getGLThread();
			if(glThread!=null)
			{
				glThread.requestExit();
			}			
		}
		
		try
		{			
			MemoryCache.release();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Passes the system's trim level straight on so the cache can shrink.
		MemoryCache.onTrimMemory(level);				
	}
	
	public OpenGLES2WallpaperService() {
		super();				
		
		if(logger == null)
			logger = new TaggedLogger("OpenGLES2WallpaperService");				
		
		logger.d("OpenGLES2WallpaperService()", false);
		
		instance=this;						
	}
}
