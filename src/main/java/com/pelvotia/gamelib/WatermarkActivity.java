/*
 * This activity fills its layout with a watermark image from the assets, then calls
 * BFGWrapper.showMoreGames. It finishes itself on the first resume that follows any pause, which
 * is how it closes when the user comes back from the screen opened on top.
 */
package com.pelvotia.gamelib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.IOException;
import java.io.InputStream;

public class WatermarkActivity extends Activity {
	/**
	 * The flag is set on every pause and checked on resume.
	 */
	private boolean IS_FROM_MOREGAME = false;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermark_layout);
        
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        ImageView image = new ImageView(this);
		// If the asset cannot be opened, the trace is printed and the image view stays empty.
		try (InputStream in = getAssets().open("BlamRes/watermark.png")) {
		    image.setImageDrawable(Drawable.createFromStream(in, null));
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    // FIT_XY stretches the image to the full layout, ignoring its aspect ratio.
	    image.setScaleType(ScaleType.FIT_XY);
		parentLayout.addView(image, lp);
		
		BFGWrapper.showMoreGames();
    }
    
	@Override
    protected void onPause()
    {
    	super.onPause();
    	IS_FROM_MOREGAME = true;
    }
    
	@Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// The first onResume after onCreate sees false, so the activity stays open until it has
    	// been paused once.
    	if(IS_FROM_MOREGAME == true)
    	{
    		finish();
    	}
    }
}
