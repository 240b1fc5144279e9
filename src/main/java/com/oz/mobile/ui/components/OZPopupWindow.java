/*
 * Builds two kinds of popups, a channel purchase offer and a tutorial hint, by inflating a layout
 * into a new PopupWindow, filling it through AQuery with texts, fonts and images, and wiring click
 * listeners. Each show method overwrites the shared fields popupView, aQuery, popupWindow and
 * hintType (plus channel where given), and the listeners read these fields only when clicked.
 * Showing a second popup from the same instance therefore redirects the first popup's listeners to
 * the new window and hint type. The hint type string selects content through the static lookup
 * methods, and dismissing a hint stores a first-time preference and may post an event on the app
 * event bus.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZHintEvent;
import com.oz.mobile.event.OZRegisterEvent;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.OZSubscriptionActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;

public class OZPopupWindow extends PopupWindow {

	private AQuery aQuery;
	private LayoutInflater inflater;
	private Context context;
	private View popupView;
	private PopupWindow popupWindow;
	private Channel channel;
	private Typeface fontRegularCondensed;
	private Typeface fontSemiBoldCondensed;
	private SharedPreferences settings;
	/**
	 * Empty for the purchase popup; otherwise the hint type passed to showHintPopup, which decides
	 * the content and what happens on dismiss.
	 */
	private String hintType = "";

	/**
	 * Initialises the inflater, the preferences and the fonts used by the popups.
	 * 
	 * @param inflater
	 * @param context
	 */
	public OZPopupWindow(LayoutInflater inflater, Context context) {
		this.inflater = inflater;
		this.context = context;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		fontSemiBoldCondensed = Typeface.createFromAsset(this.context.getApplicationContext().getAssets(), this.context
				.getString(R.string.font_semi_bold_condensed));
		fontRegularCondensed = Typeface.createFromAsset(this.context.getApplicationContext().getAssets(), this.context
				.getString(R.string.font_regular_condensed));

	}

	/**
	 * Unknown types, "signup_agreement" among them, fall to the user-agreement button text; a null
	 * type makes the String switch throw NullPointerException.
	 */
	public static String getHintBtnText(String type, Context context){
        String hintBtnText = "";

        switch(type) {
            case "swipe":
                hintBtnText = context.getString(R.string.swipe_hint_btn);
                break;
            case "discover" :
                hintBtnText = context.getString(R.string.discover_hint_btn);
                break;
            case "follow":
                hintBtnText = context.getString(R.string.hint_follow_btn);
                break;
            case "moment":
                hintBtnText = context.getString(R.string.hint_moment_btn);
                break;
            default:
                hintBtnText = context.getString(R.string.user_agreement_btn);
                break;
        }

        return hintBtnText;
    }

	/**
	 * "discover" and "follow" share the same drawable; any other unlisted type gets the logo.
	 */
	public static Drawable getHintIcon( String type, Context context){
		Drawable drawableIcon = null;

		switch(type) {
            case "swipe":
                drawableIcon = context.getResources().getDrawable(R.drawable.icon_intro_swipe);
                break;
            case "discover" :
                drawableIcon = context.getResources().getDrawable(R.drawable.intro_follow);
                break;
            case "follow":
                drawableIcon = context.getResources().getDrawable(R.drawable.intro_follow);
                break;
            case "moment":
                drawableIcon = context.getResources().getDrawable(R.drawable.intro_moment);
                break;
            default:
                drawableIcon = context.getResources().getDrawable(R.drawable.oz_logo);
                break;
        }

		return drawableIcon;
	}

	/**
	 * Has no "moment" case, so "moment" and every unlisted type get the moment text; the agreement
	 * popup doesn't use this and builds its own spans instead.
	 */
	public static String getHintText(String type, Context context){
		String hintText = "";

		switch(type) {
			case "swipe":
				hintText = context.getString(R.string.hint_swipe_text);
				break;
			case "discover" :
				hintText = context.getString(R.string.discover_hint_text);
				break;
            case "follow":
                hintText = context.getString(R.string.hint_follow_text);
                break;
            default:
                hintText = context.getString(R.string.hint_moment_text);
                break;
		}

		return hintText;
	}

	public static String getHintTitle(String type, Context context) {
		String hintTitle = "";

		switch (type) {
			case "swipe":
				hintTitle = context.getString(R.string.hint_swipe_title);
				break;
			case "discover" :
				hintTitle = context.getString(R.string.discover_hint_title);
				break;
			case "follow":
				hintTitle = context.getString(R.string.hint_follow_title);
				break;
			case "moment":
				hintTitle = context.getString(R.string.hint_moment_title);
				break;
			default:
				hintTitle = context.getString(R.string.user_agreement_title);
		}

		return hintTitle;
	}

	private void initBuyChannelContent() {
		// The brand colour is parsed once and used for both the logo box and the buy button
		// background.
		int brandColor = OZUtils.colorStringToColor(channel.getBrandColor());

		RelativeLayout logo = (RelativeLayout) popupView.findViewById(R.id.buy_channel_logo_box);
		Drawable colorDrawable = new ColorDrawable(brandColor);

		logo.setBackground(colorDrawable);

		final String channelName = channel.getName();
		String channelUrlW128 = channel.getIconUrl();
		channelUrlW128 = OZCloudinaryUtil.transform(channelUrlW128, "w_128");

		// The channel name is upper-cased and wrapped in bold tags, which Html.fromHtml below
		// turns into bold text between the two string resources.
		String text = context.getString(R.string.buy_channel_popup_text_1) + "<b>" + channelName.toUpperCase() + "</b>" + context.getString(R.string.buy_channek_popup_text_2);

		aQuery.id(R.id.buy_channel_popup_title).text(context.getString(R.string.buy_channel_popup_title)).typeface(fontSemiBoldCondensed);
		aQuery.id(R.id.buy_channel_popup_text).text(Html.fromHtml(text)).typeface(fontRegularCondensed);
		// Button label is the buy string, a space, and the channel's recurring plan amount as
		// formatted by OZUtils.formatPrice.
		aQuery.id(R.id.btn_popup_buy).text(context.getString(R.string.channel_buy) + " " + OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount())).typeface(fontSemiBoldCondensed);
		aQuery.id(R.id.btn_popup_close).typeface(fontSemiBoldCondensed);
		aQuery.id(R.id.buy_channel_popup_icon).image(channelUrlW128);


		Button popupClose = (Button) popupView.findViewById(R.id.btn_popup_close);
		View.OnClickListener dismissPopupOnClickListener = new OZDismissPopupOnClickListener();
		popupClose.setOnClickListener(dismissPopupOnClickListener);

		Button buyChannel = (Button) popupView.findViewById(R.id.btn_popup_buy);
		buyChannel.setBackground(new ColorDrawable(brandColor));
		View.OnClickListener buyChannelOnClickListener = new OZBuyChannelOnClickListener();
		buyChannel.setOnClickListener(buyChannelOnClickListener);

		RelativeLayout popupContent = (RelativeLayout) popupView.findViewById(R.id.content);
		// Consumes clicks on the content so they don't reach the dismissing background
		View.OnClickListener contentClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		};

		// Tapping the area around the content dismisses the popup like the close button.
		RelativeLayout popupBackground = (RelativeLayout) popupView.findViewById(R.id.buy_channel_popup_background);
		View.OnClickListener backgroundClickListener = new OZDismissPopupOnClickListener();
		popupBackground.setOnClickListener(backgroundClickListener);

		popupContent.setOnClickListener(contentClickListener);
	}

	private void initTutorialHintContent() {
		aQuery.id(R.id.tutorial_hint_popup_title).text(getHintTitle(hintType, context)).typeface(fontSemiBoldCondensed);

		// The agreement hint gets tappable link spans in place of a plain hint text.
		if (hintType.equals("signup_agreement")) {
			setUserAgreementText();
		} else {
			aQuery.id(R.id.tutorial_popup_text).text(getHintText(hintType, context)).typeface(fontRegularCondensed);
		}



		aQuery.id(R.id.btn_tutorial_popup).text(getHintBtnText(hintType, context)).typeface(fontSemiBoldCondensed);
		aQuery.id(R.id.tutorial_popup_icon).image(getHintIcon(hintType, context));

		Button popupClose = (Button) popupView.findViewById(R.id.btn_tutorial_popup);
		View.OnClickListener dismissPopupOnClickListener = new OZDismissPopupOnClickListener();
		popupClose.setOnClickListener(dismissPopupOnClickListener);
		// Reads channel, so a "moment" hint needs a channel set by the two-argument showHintPopup
		// or left by an earlier call.
		if (hintType.equals("moment")){
			int brandColor = OZUtils.colorStringToColor(channel.getBrandColor());
			Drawable colorDrawable = new ColorDrawable(brandColor);
			popupClose.setBackground(colorDrawable);
		}

	}

	/**
	 * Reads channel and popupWindow when clicked, so it acts on whatever the last show call
	 * stored.
	 */
	private class OZBuyChannelOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// FLAG_ACTIVITY_NEW_TASK is required because the context need not be an
			// Activity.
			Toast.makeText(context, "Starting subscription process", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, OZSubscriptionActivity.class);
			intent.putExtra("CHANNEL", channel);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Closes the popup once the subscription activity has been started.
			popupWindow.dismiss();
		}

	}

	private class OZDismissPopupOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Records the dismissal for ordinary hints only; the purchase popup and the agreement
			// don't store a preference.
			if (!hintType.equals("") && !hintType.equals("signup_agreement")) {
				setPreferences(hintType);
			}

			if( hintType.equals("swipe")){
				OZApp.get().getEventBus().post(new OZHintEvent());
			}
			// The agreement popup is closed before OZRegisterEvent is posted.
			if (hintType.equals("signup_agreement")) {
				popupWindow.dismiss();
				OZApp.get().getEventBus().post(new OZRegisterEvent());
			}
			popupWindow.dismiss();
		}

	}

	/**
	 * Maps each known hint type to its "<type>_first_time" key and stores true; apply() writes to
	 * disk asynchronously.
	 */
	private void setPreferences(String type) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String savePrefs = "";

        switch(type) {
            case "swipe":
                savePrefs = "swipe_first_time";
                break;
            case "discover" :
                savePrefs = "discover_first_time";
                break;
            case "follow":
                savePrefs = "follow_first_time";
                break;
            case "moment":
                savePrefs = "moment_first_time";
                break;
        }

		settings.edit().putBoolean(savePrefs, true).apply();
	}

	private void setUserAgreementText(){
		SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.user_agreement_text));

		TextView text = (TextView) popupView.findViewById(R.id.tutorial_popup_text);

		// Spans cover fixed character ranges of the agreement string, the second running to its
		// end, so editing that string resource shifts what each link covers.
		spannableString.setSpan(new OZClickableSpan(context, "https://www.company.example/terms"), 44, 61, 0);
		spannableString.setSpan(new OZClickableSpan(context, "https://www.company.example/privacy"), 65, spannableString.length(), 0);

		text.setText(spannableString);
		text.setTypeface(fontRegularCondensed);
		// Without LinkMovementMethod the clickable spans would not receive taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Configures the popup window and returns it
	 */
	public PopupWindow showBuyChannelPopup(Channel channel) {
		// Cleared so the dismiss listener doesn't save a preference for a hint type left from an
		// earlier hint popup.
		hintType = "";
		this.channel = channel;
		// Inflated without a parent; the popup's size comes from the width and height passed to
		// the PopupWindow below.
		popupView = inflater.inflate(R.layout.layout_buy_channel, null);
		aQuery = new AQuery(popupView);
		// create the popup window
		final int width = ViewGroup.LayoutParams.MATCH_PARENT;
		final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		final boolean focusable = true; // lets taps outside the popup also
										// dismiss it
		popupWindow = new PopupWindow(popupView, width, height, focusable);

		// A transparent background leaves only the inflated layout visible.
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		popupWindow.setFocusable(true);
		initBuyChannelContent();
		return popupWindow;
	}

	/**
	 * Configure the tutorial hints. Field is used for title, text, button and
	 * icon.
	 */
	public PopupWindow showHintPopup(String field) {

		hintType = field;
		popupView = inflater.inflate(R.layout.layout_tutorial_hint, null);
		aQuery = new AQuery(popupView);
		// create the popup window
		final int width = ViewGroup.LayoutParams.MATCH_PARENT;
		final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		final boolean focusable = true; // lets taps outside the popup also
										// dismiss it
		popupWindow = new PopupWindow(popupView, width, height, focusable);

		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		popupWindow.setFocusable(true);
		// Only this overload sets the popup animation style; the channel overload keeps the
		// default.
		popupWindow.setAnimationStyle(R.style.popup_animation);
		initTutorialHintContent();

		return popupWindow;
	}

	/**
	 * Configure the tutorial hints. Field is used for title, text, button and
	 * icon.
	 */
	public PopupWindow showHintPopup(String field, Channel channel) {

		// Used for hints that need the channel, such as the brand-coloured button of the "moment"
		// hint.
		hintType = field;
		this.channel = channel;
		popupView = inflater.inflate(R.layout.layout_tutorial_hint, null);
		aQuery = new AQuery(popupView);
		// create the popup window
		final int width = ViewGroup.LayoutParams.MATCH_PARENT;
		final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		final boolean focusable = true; // lets taps outside the popup also
		// dismiss it
		popupWindow = new PopupWindow(popupView, width, height, focusable);

		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		popupWindow.setFocusable(true);
		initTutorialHintContent();

		return popupWindow;
	}
}
