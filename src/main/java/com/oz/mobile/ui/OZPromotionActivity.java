/*
 * Shows a promotional screen. onCreate sets the layout, loads the regular font from assets, then
 * calls initView. initView uses AQuery to apply that font to the instruction text and the button
 * and to attach a click listener to the button. gotit closes the screen.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

import com.oz.eon.R;

/**
 * Display promotional information
 */
public class OZPromotionActivity extends Activity {
   
    private static final String TAG = OZPromotionActivity.class.getSimpleName();
    
    private AQuery                    aQuery;
    private Typeface                     fontRegular;

    private void initView() {

      aQuery = new AQuery(this);
      
      aQuery.id(R.id.reset_psw_instructions).typeface(fontRegular);
      
      aQuery.id(R.id.btn_forgot_pwd).typeface(fontRegular).
      clicked(new View.OnClickListener() {
        
          @Override
          public void onClick (View v) {
            
          }
      });  
      
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_promotion);
        
        //Set Regular Font
        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        
        // initView applies fontRegular, so it must run after the font is loaded; called earlier,
        // it would pass a null typeface.
        initView();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    
    }

    
    /**
     * It is public and takes a single View, the signature Android requires for a method named in a
     * layout's onClick attribute.
     */
    public void gotit(View v) {
      finish();
      
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
