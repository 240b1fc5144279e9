/*
 * Clickable text span with two modes chosen by url. With no url it is a hashtag that opens
 * OZHashtagActivity with the tag text and is drawn in the semi-bold condensed font with an
 * underline. With a url it opens OZUserAgreementActivity with that url and is drawn in the
 * navigation color.
 */
package com.oz.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.oz.eon.R;

import java.lang.reflect.Method;

public class OZClickableSpan extends ClickableSpan {

  private Context context;
  private String url;
  private TextPaint textPaint;

  public OZClickableSpan(Context context, String url) {
    this.context = context;
    this.url = url;
  }

  private void startHashtagActivity(View widget) {
    // The tag is cut from the widget's own text, from one character after the span start up to its
    // end. For example, a span over "#sale" gives "sale", and a span over " #sale" gives "#sale",
    // whose leading '#' the next check strips. The span must cover at least two characters.
    Spanned s = (Spanned) ((TextView)widget).getText();
    int start = s.getSpanStart(this);
    int end = s.getSpanEnd(this);
    String hashtag = s.subSequence(start + 1, end).toString();

    if(hashtag.substring(0, 1).equals("#"))
      hashtag = hashtag.substring(1);

    Intent intent = new Intent(context, OZHashtagActivity.class);
    intent.putExtra("HASHTAG", hashtag);
    context.startActivity(intent);
  }

  private void startUserAgreementActivity() {
    Intent intent = new Intent(context, OZUserAgreementActivity.class);
    intent.putExtra("URL", url);
    context.startActivity(intent);
  }

  @Override public void onClick(View widget) {
    if(url == null)
      startHashtagActivity(widget);
    else
      startUserAgreementActivity();
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    textPaint = ds;

    if(url == null) {
      Typeface typeface =
          Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
      textPaint.setTypeface(typeface);

      // Colored underline is a hidden API; fall back to a plain underline when it is unavailable
      try {
        // Looks up the two-argument setUnderlineText(color, thickness) to draw a dark gray
        // underline with thickness 2.0f.
        Method m = TextPaint.class.getMethod("setUnderlineText", int.class, float.class);
        m.invoke(textPaint, context.getResources().getColor(R.color.text_dark_gray), 2.0f);
      } catch (Exception e) {
        textPaint.setUnderlineText(true);
      }
    } else {
      textPaint.setColor(context.getResources().getColor(R.color.application_navigation_color));
    }
  }

}
