/*
 * Full-screen browser for clockface packs. The user steps through ClockfaceState.clockfaces with
 * arrow buttons or horizontal flings. Each step previews the pack on an embedded GL surface by
 * selecting it globally and raising the renderer's restart flags. applyPack fills in the title,
 * price and lock icon, reading strings from a plugin package's resources when the pack has one and
 * switching to the default pack if those resources can't be loaded. savedIndex holds the committed
 * choice; the choose button or a single tap commits an unlocked pack, while a locked pack leads to
 * a buying dialog instead. If the activity stops without a commit, onStop reselects savedIndex, so
 * browsing alone leaves the earlier pack in place.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import unnamed.ClockfacePack;
import unnamed.ClockfaceState;
import unnamed.PackageUtils;
import unnamed.TaggedLogger;

public class PacksSelectionActivity extends Activity implements GestureDetector.OnGestureListener {
	
	public TextView titleText;
	public TextView priceText;
	public ImageButton nextButton;
	public ImageButton prevButton;
	public ImageButton fullVersionButton;
	public ImageButton chooseButton;			
	public LansaVanGLSurfaceView surfaceView;
	public GestureDetector gestureDetector;
	public TaggedLogger logger=null;
	/**
	 * savedIndex is the committed pack; currentIndex is the one being previewed. They differ only
	 * while browsing.
	 */
	public int savedIndex=0;
	public int currentIndex=0;
			
	/**
	 * The clicked view's tag must hold an Integer index into clockfaces, and the view must be a
	 * RadioButton for the cast below.
	 */
	public View.OnClickListener packClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {        
            int ind = (Integer)v.getTag();            
            ClockfacePack pack = (ClockfacePack) ClockfaceState.clockfaces.get(ind);
                                    
            applyPack(pack);
            
            ClockfaceState.selectPackByIndex(ind);
            					            
		    ((RadioButton) v).setChecked(true);
		    
		    LansaVanRenderer.needToRestart = true;
		    LansaVanRenderer.restartPending = true;
        }
    };

    /**
     * Ignores its view argument, which lets onSingleTapUp call it with null. A locked pack never
     * commits. For a "free" license it clears pendingPackage; for "full" it shows the full-version
     * dialog; for any other license it stores the pack name as pendingPackage and shows the pack
     * purchase dialog. An unlocked pack is selected, saved as savedIndex, logged, flagged for
     * restart, and the activity finishes.
     */
    public View.OnClickListener chooseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {               
           	
        	ClockfacePack pack = (ClockfacePack) ClockfaceState.clockfaces.get(currentIndex); 
            
        	if(pack.unlocked == false)        		
            {            			
        		if(pack.license.equals("free"))
        		{
        			LansaVanRenderer.pendingPackage = "";
        		} else
        		if(pack.license.equals("full"))
        		{
        			LansaVanRenderer.showBuyFullDialog(PacksSelectionActivity.this);
        		}
	             else
	             {
	            	LansaVanRenderer.pendingPackage = pack.name;
	            	LansaVanRenderer.showPackBuyingDialog(PacksSelectionActivity.this);
	             }
        		
        		return;
            }                      
            ClockfaceState.selectPackByIndex(currentIndex);
            savedIndex = currentIndex;
            
            Bundle params=new Bundle();        
            params.putString("content_type", "Select pack");
            params.putString("item_id", pack.name);
            LansaVanRenderer.analytics.logEvent("select_content", params);							                    
            
            LansaVanRenderer.needToRestart = true;
            LansaVanRenderer.restartPending = true;
            finish();                    
        }
    };

	
	public static void applyPackFromTag(PacksSelectionActivity packsSelectionActivity, ClockfacePack pack) {
		packsSelectionActivity.applyPack(pack);
	}

	public static void navigatePack(PacksSelectionActivity packsSelectionActivity, boolean forward) {
		packsSelectionActivity.stepPack(forward);
	}

	/**
	 * Restarts the GL view and refreshes the labels for the pack being previewed. onResume calls
	 * this after every return to the activity.
	 */
	public void resumeSurface()
	{
		surfaceView.onResume();
		surfaceView.scheduleRender();

		applyPack((ClockfacePack) ClockfaceState.clockfaces.get(currentIndex));									
	}
	
	/**
	 * Steps one pack and wraps at both ends. For example, with 5 packs, going forward from index 4
	 * gives 5, which is more than 4, so it becomes 0; going back from 0 gives -1, so it becomes 4.
	 * The wrapped pack is then shown and selected globally, and a restart is requested.
	 */
	public final void stepPack(boolean forward) {
        if (forward)
        	currentIndex++;
        else
        	currentIndex--;

        // wrap around at both ends of the pack list
        if(currentIndex < 0) {
        	currentIndex = ClockfaceState.getPackCount() - 1;
        }
        else if(currentIndex > ClockfaceState.getPackCount() - 1)
        {
        	currentIndex = 0;
        }

        ClockfacePack pack = (ClockfacePack) ClockfaceState.clockfaces.get(currentIndex);
        applyPack(pack);
        ClockfaceState.selectPackByIndex(currentIndex);
        
        LansaVanRenderer.needToRestart = true;
	    LansaVanRenderer.restartPending = true;
	}
	
	/**
	 * Plugin packs read their strings from the plugin's own resources; packs with an empty
	 * pluginPackage use this app's resources and package name.
	 */
	public final void applyPack(ClockfacePack pack)
	{
		Resources plugin_resources = null;
    	String plugin = "";
    	
    	if(pack.pluginPackage.length() > 0)
    	{    		
    		plugin = pack.pluginPackage;    		 	  		
    		
    		PackageManager pm = BaseRenderer.context.getPackageManager();
            try {
                plugin_resources = pm.getResourcesForApplication(pack.pluginPackage);
                
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The error message depends on whether the plugin is still installed. In both cases
            // the packs are reloaded, "default_pack" is selected and both indices move to it.
            // applyPack is then called again with that pack, and this call returns early.
            if (plugin_resources == null) {           	            	
            	if(PackageUtils.isPackageInstalled(getApplicationContext(), pack.pluginPackage)==true)
            	{
            		logger.e(getString(R.string.plugin_has_no_resources), true);
            	}
            	else
            	{
            		logger.e(getString(R.string.plugin_deleted), true);
            	}
            	
            	// fall back to the default pack when the plugin can't be used
            	ClockfaceState.reloadPacks(LansaVanRenderer.prefs);
            	ClockfaceState.selectPackByName("default_pack");
            	
            	savedIndex = ClockfaceState.getSelectedIndex();            		            	
            	currentIndex = savedIndex;
				pack = (ClockfacePack) ClockfaceState.clockfaces.get(currentIndex);
            	
            	applyPack(pack);
            	
            	LansaVanRenderer.needToRestart = true;
        	   	LansaVanRenderer.restartPending = true;
            	return;
            }            
        }
    	else
    	{
    		plugin_resources = getResources();   
    		plugin = getPackageName();
    	}    		     
    	
    	// Looks up a string resource named exactly as the pack, inside the chosen package, and
    	// shows it as the title.
    	int resourceId = plugin_resources.getIdentifier(pack.name, "string", plugin);    	
    	titleText.setText(plugin_resources.getString(resourceId));    	       	       
    	
    	chooseButton.setImageResource(pack.unlocked?R.drawable.green_checkbox:R.drawable.ic_lock_lock);    	
    	
    	// The pack counts as bought when it is unlocked, or when its license is "full" and
    	// externalStorageReady is true. Otherwise the price line shows the upgrade text for "full"
    	// packs or the raw license string for others, and the full-version button becomes visible.
    	if(!((pack.unlocked) || (pack.license.equals("full") && LansaVanRenderer.externalStorageReady == true)))    		
		{    				
			if(pack.license.equals("full")
					)
			{
				Resources resources = getResources();
				priceText.setText(resources.getString(R.string.upgrade));				    		    	
			}
			else
			{
				priceText.setText(pack.license);	    			
			}	    			    			
		
			priceText.setTextColor(0xFFFF0020);
			fullVersionButton.setVisibility(View.VISIBLE);
		}    			    		    		    		    		    		    		    		    		
    	else
    	{
    		priceText.setText(getString(R.string.bought_word));
    	    priceText.setTextColor(0xFF00AA00);
    		fullVersionButton.setVisibility(View.GONE);
    	}

		// Logs a view_item event with the title just set, so each previewed pack produces one
		// analytics event.
		String packTitle = titleText.getText().toString();
		Bundle params=new Bundle();
		params.putString("item_id", pack.name);
		params.putString("item_name", packTitle);
		params.putString("item_category", "Clockface");
		LansaVanRenderer.analytics.logEvent("view_item", params);	    			
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Sets the same textureMode value that onResume sets, before handing the result to the
    	// base class.
    	LansaVanRenderer.textureMode = 2;
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_packs_selection);
        
        if(logger==null)
		{
			logger =TaggedLogger.create("PacksSelectionActivity", this);
		}
        
        titleText = (TextView)findViewById(R.id.packTitleTextView);
        priceText = (TextView)findViewById(R.id.priceTextView);
        prevButton = (ImageButton)findViewById(R.id.prevImageButton);
        nextButton = (ImageButton)findViewById(R.id.nextImageButton);
        
        prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigatePack(PacksSelectionActivity.this, false);												
			}
		});
        
        nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigatePack(PacksSelectionActivity.this, true);
				
			}
		});
                
        fullVersionButton = (ImageButton)findViewById(R.id.fullVersionImageButton); 
        
        fullVersionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LansaVanRenderer.showBuyFullDialog(PacksSelectionActivity.this);
				
			}
		});
        
        chooseButton = (ImageButton)findViewById(R.id.chooseImageButton);
        
        chooseButton.setOnClickListener(chooseClickListener);
        
        surfaceView = (LansaVanGLSurfaceView)findViewById(R.id.packSelectionSurfaceView);
        
        gestureDetector = new GestureDetector(this, this);
        
        // Browsing starts at the globally selected pack, which is also the committed one.
        // forceReload stays true until onDestroy clears it.
        currentIndex = ClockfaceState.getSelectedIndex();     
        savedIndex = currentIndex;
        ClockfaceState.forceReload = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onDestroy() {
    	
    	ClockfaceState.forceReload = false;
    	LansaVanRenderer.needToRestart = true;
    	super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }            
	    
    @Override
    public void onPause() {
        super.onPause(); 
        
        surfaceView.onPause();
    }

	@Override
	public void onResume() {
		

		super.onResume();

		LansaVanRenderer.textureMode = 2;				
		resumeSurface();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}	

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {
		try {
		    // Flings with more than 250 px of vertical travel are ignored. More than 120 px of
		    // horizontal travel at over 100 px/s in X counts as a swipe: leftward goes to the next
		    // pack, rightward to the previous. Any exception is swallowed, and the method reports
		    // the event as handled.
		    if (Math.abs(e1.getY() - e2.getY()) > 250)
                        return false;
                    // right to left swipe .. go to next
                    if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100)					
                    {
                        navigatePack(PacksSelectionActivity.this, true);
                    } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 100)
                    {
                        navigatePack(PacksSelectionActivity.this, false);
                    }
                } catch (Exception e) {
                }
                return true;		
			}		
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}			
	
	@Override
	public void onShowPress(MotionEvent e) {
	}				
    	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		// A single tap acts exactly like the choose button.
		this.chooseClickListener.onClick(null);
                
		return true;
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		
		// restore the pack that was selected before browsing
		if(savedIndex != ClockfaceState.getSelectedIndex())
		{
			// Only the global selection is reverted; needToRestart makes the renderer pick up the
			// restored pack.
			ClockfaceState.selectPackByIndex(savedIndex);
			
			LansaVanRenderer.needToRestart = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {				
		// All activity touches go through the gesture detector, which routes them to onFling and
		// onSingleTapUp.
		return gestureDetector.onTouchEvent(event);
	}

	
}
