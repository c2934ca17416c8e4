package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import java.io.IOException;
import java.io.InputStream;

import unnamed.WallpaperBackground;

/**
 * Picks one of the built-in backgrounds under textures/background. Choosing stores the index and
 * reloads the background; leaving any other way puts the previous index back.
 */
public class ChooseBackgroundActivity extends Activity {

    public ImageView backgroundImage;
    public TextView backgroundName;
    public int savedIndex = 0;
    public boolean chosen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedIndex = WallpaperBackground.getBackgroundIndex();
        // The background list and the preference store come from the wallpaper's renderer.
        if (LansaVanRenderer.getInstance() == null || WallpaperBackground.backgroundPaths == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_choose_background);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImageView);
        backgroundName = (TextView) findViewById(R.id.backgroundNameTextView);

        findViewById(R.id.prevBackgroundButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperBackground.cycleBackgroundIndex(false);
                showBackground();
            }
        });
        findViewById(R.id.nextBackgroundButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperBackground.cycleBackgroundIndex(true);
                showBackground();
            }
        });
        findViewById(R.id.chooseBackgroundButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen = true;
                LansaVanRenderer.prefs.putInt(LansaVanRenderer.prefBackgroundImageKey, WallpaperBackground.getBackgroundIndex());
                if (WallpaperBackground.imageLoader != null) {
                    WallpaperBackground.imageLoader.reload();
                }
                LansaVanRenderer.restartPending = true;
                finish();
            }
        });
        showBackground();
    }

    public void showBackground() {
        String name = WallpaperBackground.backgroundPaths[WallpaperBackground.getBackgroundIndex()];
        backgroundName.setText(name);
        try (InputStream in = getAssets().open("textures/background/" + name)) {
            backgroundImage.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (!chosen) {
            WallpaperBackground.setBackgroundIndex(savedIndex);
        }
        super.onDestroy();
    }
}
