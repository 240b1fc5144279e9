/*
 * Info panel that shows a video's description with an expandable detail area, plus optional genre
 * and runtime rows. The constructors load fonts through init(Context). init(Fragment) must then
 * run once the children are inflated, since it creates the AQuery helper and finds the expanded
 * panel and description used everywhere else. setDetailsData fills the views, and a tap on the
 * arrow box toggles between expandVideoDetail and collapseVideoDetail. Both animate the expanded
 * panel's height through slideAnimator over 200 ms. AQuery works as a cursor: id() selects a view
 * and the following calls act on it.
 */
package com.oz.mobile.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.ui.components.EllipsizingTextView;
import com.oz.mobile.util.OZUtils;

public class OZPlayerVideoInfo extends LinearLayout {

   private RelativeLayout expandedVideoDetail;
   private EllipsizingTextView videoDescription;
   private AQuery aqDetail;
   private Typeface fontSemiBoldCondensed;
   private Typeface fontLightCondensed;
   private Typeface fontSemiBold;
   private Typeface fontRegular;
   private Typeface fontRegularCondensed;
   private boolean hasLongExtendedInfo;
   private boolean hasAnyExtendedInfo;
   
   public OZPlayerVideoInfo(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   public OZPlayerVideoInfo(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public OZPlayerVideoInfo(Context context) {
      super(context);
      init(context);
   }

   /**
    * Loads the fonts; the views are looked up in init(Fragment), once they are inflated.
    */
   public void init(Context context) {
      fontLightCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_light_condensed));
      fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
      fontSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));
      fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
      fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));

   }
   
   /**
    * The flags are cleared first, then set by setGenres and setRuntime. The extended root and
    * divider show if either field had content.
    */
   private void setExtendedDetailsData(Video video) {
      hasAnyExtendedInfo = false;
      hasLongExtendedInfo = false;
      setGenres(video);
      setRuntime(video);
      // One non-empty field is enough, e.g. genres present with a runtime of 0 still shows the
      // extended root and divider.
      if (hasAnyExtendedInfo) {
         aqDetail.id(R.id.card_details_extended_root_level);
         aqDetail.visibility(View.VISIBLE);
         aqDetail.id(R.id.extended_detail_divider);
         aqDetail.visibility(View.VISIBLE);
      }
      else {
         aqDetail.id(R.id.card_details_extended_root_level);
         aqDetail.visibility(View.GONE);
         aqDetail.id(R.id.extended_detail_divider);
         aqDetail.visibility(View.GONE);
      }
      // setGenres and setRuntime never set hasLongExtendedInfo, so as shown the long details box
      // is set GONE on each call.
      if (hasLongExtendedInfo) {
         aqDetail.id(R.id.card_long_details_box);
         aqDetail.visibility(View.VISIBLE);
      }
      else {
         aqDetail.id(R.id.card_long_details_box);
         aqDetail.visibility(View.GONE);
      }
   }
   
   private void setGenres(Video video) {
      // An empty result hides both the label and the value; only a non-empty one sets fonts and
      // text, and each typeface call styles whichever view the preceding id() selected.
      String genres = OZUtils.arrayToString(video.getGenres(), true);
      if (genres.isEmpty()) {
         aqDetail.id(R.id.card_details_extended_genres_label);
         aqDetail.visibility(View.GONE);
         aqDetail.id(R.id.card_details_extended_genres);
         aqDetail.visibility(View.GONE);
      }
      else {
         aqDetail.id(R.id.card_details_extended_genres_label);
         aqDetail.visibility(View.VISIBLE);
         aqDetail.typeface(fontSemiBoldCondensed);
         aqDetail.id(R.id.card_details_extended_genres);
         aqDetail.visibility(View.VISIBLE);
         aqDetail.typeface(fontLightCondensed);
         aqDetail.text(genres);
         hasAnyExtendedInfo = true;
      }
   }
   
   private void setRuntime(Video video) {
      Double duration = video.getDuration();
      // The Double is unboxed for this comparison, so getDuration must not return null; exactly 0
      // hides the runtime row, and any other value, negative included, is formatted and shown.
      if (duration == 0) {
         aqDetail.id(R.id.card_details_extended_runtime_label);
         aqDetail.visibility(View.GONE);
         aqDetail.id(R.id.card_details_extended_runtime);
         aqDetail.visibility(View.GONE);
      }
      else {
         aqDetail.id(R.id.card_details_extended_runtime_label);
         aqDetail.visibility(View.VISIBLE);
         aqDetail.typeface(fontSemiBoldCondensed);
         aqDetail.id(R.id.card_details_extended_runtime);
         aqDetail.visibility(View.VISIBLE);
         aqDetail.typeface(fontLightCondensed);
         aqDetail.text(OZUtils.runtimeFormat(duration));
         hasAnyExtendedInfo = true;
      }
   }
   
   public void collapseVideoDetail() {
      // Shrinks from the current height to 0. Visibility and the 3-line limit change only in
      // onAnimationEnd, so the panel stays VISIBLE during the 200 ms, and a tap in that time
      // collapses it again rather than expanding it.
      ValueAnimator va = slideAnimator(expandedVideoDetail.getHeight(), 0);
      va.addListener(new Animator.AnimatorListener() {

         @Override
         public void onAnimationCancel(Animator animation) {
         }

         @Override
         public void onAnimationEnd(Animator animation) {
            expandedVideoDetail.setVisibility(View.GONE);
            videoDescription.setMaxLines(3);
         }

         @Override
         public void onAnimationRepeat(Animator animation) {
         }

         @Override
         public void onAnimationStart(Animator animation) {
         }

      });
      va.setDuration(200);
      va.start();
      // The ellipsis is set at once, but the line limit is restored only when the animation ends,
      // so the full description stays until the panel has closed.
      videoDescription.setEllipsize(TextUtils.TruncateAt.END);
      aqDetail.id(R.id.detail_arrow);
      aqDetail.image(getResources().getDrawable(R.drawable.more_arrow_down));
   }

   public void expandVideoDetail() {

      // Made VISIBLE before the animation starts, so the click listener treats the panel as
      // expanded from the first frame. The height then grows from 0 to the measured value: a 240
      // px measurement animates up to exactly 240, and the layout params keep that fixed height
      // afterwards.
      expandedVideoDetail.setVisibility(View.VISIBLE);
      // Measured at this panel's width with no limit on its height, as the expanded content needs.
      expandedVideoDetail.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      ValueAnimator va = slideAnimator(0, expandedVideoDetail.getMeasuredHeight());
      va.setDuration(200);
      va.start();
      // The line limit and the ellipsis are lifted together so the whole description shows as the
      // panel opens.
      videoDescription.setMaxLines(Integer.MAX_VALUE);
      videoDescription.setEllipsize(null);
      aqDetail.id(R.id.detail_arrow);
      aqDetail.image(getResources().getDrawable(R.drawable.more_arrow_up));
   }

   public void init(Fragment fragment) {
      aqDetail = new AQuery(this);
      fontLightCondensed = Typeface.createFromAsset(getResources().getAssets(),
            fragment.getString(R.string.font_light_condensed));
      fontRegular = Typeface.createFromAsset(getResources().getAssets(),
            fragment.getString(R.string.font_regular));
      fontSemiBold = Typeface.createFromAsset(getResources().getAssets(),
            fragment.getString(R.string.font_semi_bold));
      fontSemiBoldCondensed = Typeface.createFromAsset(getResources().getAssets(),
            fragment.getString(R.string.font_semi_bold_condensed));
      fontRegularCondensed = Typeface.createFromAsset(getResources().getAssets(),
            fragment.getString(R.string.font_regular_condensed));
      // These lookups need the inflated children; the 3-line ellipsized start matches the state
      // collapseVideoDetail leaves behind.
      expandedVideoDetail = (RelativeLayout) findViewById(R.id.video_detail_expanded);
      videoDescription = (EllipsizingTextView) findViewById(R.id.video_description);
      videoDescription.setMaxLines(3);
      videoDescription.setEllipsize(TextUtils.TruncateAt.END);
   }

   public void setDetailsData(Video video) {
      // Without a description nothing here touches the detail box, the text or the arrow's click
      // handler; the extended details are updated either way.
      if (video.getMetadata().getDescription() != null
            && !video.getMetadata().getDescription().isEmpty()) {
         aqDetail.id(R.id.detail_box);
         aqDetail.visibility(View.VISIBLE);
         aqDetail.id(R.id.video_description);
         aqDetail.typeface(fontRegularCondensed);
         aqDetail.text(video.getMetadata().getDescription());
         aqDetail.id(R.id.detail_arrow_box);
         aqDetail.clicked(new OZToggleVideoDetailOnClickListener());
         aqDetail.id(R.id.card_details_box);
         aqDetail.backgroundColor(getResources().getColor(R.color.background_white));
      }
      setExtendedDetailsData(video);
   }

   /**
    * Each frame writes the animated int as the panel's layout height and reassigns the params,
    * which requests a new layout pass; e.g. 0 to 300 over 200 ms steps through intermediate pixel
    * heights and ends at exactly 300.
    */
   private ValueAnimator slideAnimator(int start, int end) {

      ValueAnimator animator = ValueAnimator.ofInt(start, end);

      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int value = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = expandedVideoDetail.getLayoutParams();
            layoutParams.height = value;
            expandedVideoDetail.setLayoutParams(layoutParams);
         }
      });
      return animator;
   }

   private class OZToggleVideoDetailOnClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         // GONE is the only state treated as collapsed, and after the first expand it is set only
         // when a collapse animation ends.
         if (expandedVideoDetail.getVisibility() == View.GONE) {
            expandVideoDetail();
         }
         else {
            collapseVideoDetail();
         }
      }

   }

}
