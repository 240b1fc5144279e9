package com.oz.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.text.Html;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.auth.FirebaseAuth;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Collection;
import com.oz.api.data.FeedObject;
import com.oz.api.data.OZError;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Price;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.mobile.util.metrics.OZTracker;

import io.intercom.android.sdk.Intercom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: dates, texts, colours, window and keyboard handling,
 * geometry, the session (channel choice, logout) and Cast media.
 */
public class OZUtils {
    private static final String TAG = OZUtils.class.getSimpleName();

    /** The feed card types the adapters have a delegate for. */
    private static final List<String> KNOWN_CARD_TYPES = Arrays.asList("new-video", "new-collection",
            "new-moment", "new-live", "new-premiere", "now-playing-linear", "new-post");

    private static final Pattern HASHTAG = Pattern.compile("#\\w+");

    // Dates and time

    /**
     * ISO-8601 in UTC with milliseconds, e.g. 2024-05-01T18:00:00.000Z.
     */
    public static String dateToISO(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * A "time ago" label: just now under a minute, then minutes, hours and days ("5m", "3h",
     * "2d"), and the date itself from a week on. A null date gives "".
     */
    public static String decideTime(Date date) {
        if (date == null) {
            return "";
        }
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return OZApp.get().getString(R.string.just_now);
        } else if (seconds < 3600) {
            return (seconds / 60) + "m";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "h";
        } else if (seconds < 7 * 86400) {
            return (seconds / 86400) + "d";
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    /**
     * The day label of a slot's start: weekday and day/month, e.g. "Fri 03/05".
     */
    public static String formatFromDate(Date date) {
        return new SimpleDateFormat("EEE dd/MM", Locale.getDefault()).format(date);
    }

    public static boolean isToday(DateTime date) {
        return date.toLocalDate().equals(LocalDate.now(date.getZone()));
    }

    public static boolean isTomorrow(DateTime date) {
        return date.toLocalDate().equals(LocalDate.now(date.getZone()).plusDays(1));
    }

    public static boolean isYesterday(DateTime date) {
        return date.toLocalDate().equals(LocalDate.now(date.getZone()).minusDays(1));
    }

    /**
     * A runtime in seconds as "1h 05m", "45m", or "30s" under a minute.
     */
    public static String runtimeFormat(Double seconds) {
        long total = Math.round(seconds);
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%dh %02dm", hours, minutes);
        } else if (minutes > 0) {
            return minutes + "m";
        }
        return total + "s";
    }

    // Text

    /**
     * The line under a video's title: a TV-show episode's own title (its card is titled with the
     * collection's name), else its collection's name, else its genres; never null.
     */
    public static String decideVideoSubtitle(Video video, Context context) {
        if (video == null) {
            return "";
        }
        if (context.getString(R.string.filter_collection_tvshows_constant).equals(video.getContentType())
                && video.getCollection() != null && video.getTitle() != null) {
            return video.getTitle();
        }
        if (video.getCollection() != null && video.getCollection().getName() != null) {
            return video.getCollection().getName();
        }
        return arrayToString(video.getGenres(), true);
    }

    /**
     * The line under a collection's title. A collection carries nothing beyond the name that is
     * already its title, so this is empty.
     */
    public static String decideCollectionSubtitle(Collection collection, Context context) {
        return "";
    }

    /**
     * Joins the entries with ", ", each capitalised when asked. A null list gives "".
     */
    public static String arrayToString(List<String> list, boolean capitalize) {
        StringBuilder builder = new StringBuilder();
        if (list == null) {
            return "";
        }
        for (String item : list) {
            if (item == null || item.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(capitalize ? item.substring(0, 1).toUpperCase(Locale.getDefault()) + item.substring(1) : item);
        }
        return builder.toString();
    }

    /**
     * The {start, end} offsets of each "#word" in the text, '#' included. A null text gives none.
     */
    public static ArrayList<int[]> extractHashtags(String text) {
        ArrayList<int[]> ranges = new ArrayList<>();
        if (text == null) {
            return ranges;
        }
        Matcher matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            ranges.add(new int[]{matcher.start(), matcher.end()});
        }
        return ranges;
    }

    /**
     * Shows the markdown text with **bold** and *italic* rendered, or the plain text when there
     * is no markdown.
     */
    public static void setMarkdownText(Context context, TextView textView, String markdown, String plain) {
        if (markdown == null || markdown.isEmpty()) {
            textView.setText(plain);
            return;
        }
        String html = Html.escapeHtml(markdown)
                .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
                .replaceAll("\\*(.+?)\\*", "<i>$1</i>")
                .replace("\n", "<br/>");
        textView.setText(Html.fromHtml(html));
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The amount in the price's currency, e.g. "€4.99"; without a known currency, the amount with
     * two decimals, and without an amount, "".
     */
    public static String formatPrice(Price price, Double amount) {
        if (amount == null) {
            return "";
        }
        String amountText = String.format(Locale.US, "%.2f", amount);
        if (price == null || price.getCurrency() == null) {
            return amountText;
        }
        try {
            return Currency.getInstance(price.getCurrency()).getSymbol(Locale.getDefault()) + amountText;
        } catch (IllegalArgumentException e) {
            return price.getCurrency() + " " + amountText;
        }
    }

    // Colour and UI

    /**
     * Parses "#RRGGBB", "RRGGBB" or "#AARRGGBB"; anything else gives black.
     */
    public static int colorStringToColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.BLACK;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /**
     * The same hue at 80% brightness, for status bars and indicators.
     */
    public static int makeDarkColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static void setStatusBarColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    public static void setActionBarColor(int color, Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
        }
    }

    /**
     * Shows the shader selected in the query, and the screen's header shader if it has one, in
     * the given colour.
     */
    public static void fadeShaderIn(Context context, AQuery query, int color) {
        fadeShader(context, query.getView(), color, true);
        if (context instanceof Activity) {
            fadeShader(context, ((Activity) context).findViewById(R.id.header_shader), color, true);
        }
    }

    public static void fadeShaderOut(Context context, AQuery query, int color) {
        fadeShader(context, query.getView(), color, false);
        if (context instanceof Activity) {
            fadeShader(context, ((Activity) context).findViewById(R.id.header_shader), color, false);
        }
    }

    private static void fadeShader(Context context, View shader, int color, boolean show) {
        if (shader == null) {
            return;
        }
        shader.setBackgroundColor(color);
        shader.startAnimation(AnimationUtils.loadAnimation(context, show ? R.anim.fadein_short : R.anim.fadeout_short));
        shader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the window ignore touches while a request runs; enableUiInteraction undoes it.
     */
    public static void disableUiInteraction(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void enableUiInteraction(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * A short toast at the given gravity and vertical offset, in the given font if one is passed.
     */
    public static void showCustomToast(Activity activity, String message, Typeface typeface, int gravity, int yOffset) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        if (typeface != null && toast.getView() != null) {
            TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
            if (text != null) {
                text.setTypeface(typeface);
            }
        }
        toast.show();
    }

    // Geometry

    public static Point getDisplaySize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        manager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The height of the header that lists scroll under: the toolbar plus the navigation tabs,
     * each an action bar high.
     */
    public static int getNavigationHeaderHeight(Context context) {
        TypedValue value = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 2 * actionBarHeight;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float pxFromDp(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen size bucket: "small", "normal", "large", "xlarge" or "undefined".
     */
    public static String getSizeName(Context context) {
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    // Session and app

    /**
     * Clears the stored token, the session data, the Firebase sign-in, the Intercom identity and web
     * cookies, then
     * opens the login screen in a task of its own, as OZMainActivity.logout does.
     */
    public static void logout(Activity activity) {
        // Leaves the user's private channel, so the next user's login subscribes their own.
        if (OZDataSingleton2.getInstance().getUser() != null) {
            OZPusherManager.INSTANCE.unsubscribeFromPrivateChannel(OZDataSingleton2.getInstance().getUser().getId());
        }
        Prefs.get().setAccessToken(null);
        OZDataSingleton2.getInstance().clearData();
        // Else the background token refresh would store a social sign-in's token again.
        FirebaseAuth.getInstance().signOut();
        Intercom.client().reset();
        CookieManager.getInstance().removeAllCookies(null);
        Intent intent = new Intent(activity, OZLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Makes sure the stored preferences are ready for the user who just logged in.
     */
    public static void initialize() {
        Prefs.initialize(OZApp.get().getApplicationContext());
    }

    /**
     * Picks the channel to open: the preferred one when the app offers it, else the first of the
     * user's channels that the app offers (R.array.channel_list; an empty list offers all), else
     * the app's first channel. Null when there is nothing to choose.
     */
    public static String decideCurrentChannel(List<String> userChannels, String preferredChannelId, Activity activity) {
        List<String> offered = Arrays.asList(activity.getResources().getStringArray(R.array.channel_list));
        if (preferredChannelId != null && !preferredChannelId.isEmpty()
                && (offered.isEmpty() || offered.contains(preferredChannelId))) {
            return preferredChannelId;
        }
        if (userChannels != null) {
            for (String channelId : userChannels) {
                if (channelId != null && !channelId.isEmpty() && (offered.isEmpty() || offered.contains(channelId))) {
                    return channelId;
                }
            }
        }
        return offered.isEmpty() ? null : offered.get(0);
    }

    /**
     * Shows the view's loading error layout and reports the failure to the tracker.
     */
    public static void handleError(View view, OZError error, Activity activity, String what) {
        View errorLayout = view.findViewById(R.id.loading_error_layout);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        Toast.makeText(activity, activity.getString(R.string.general_error_message), Toast.LENGTH_SHORT).show();
        OZTracker.trackLoadingError(what, error.getStatusCode() + " " + error.getErrorCode());
    }

    /**
     * Keeps the items the feed can show: everything that is not a FeedObject, and FeedObjects of
     * a known card type.
     */
    public static ArrayList<? extends OZObject2> removeUnknownCardTypes(ArrayList<? extends OZObject2> items) {
        ArrayList<OZObject2> known = new ArrayList<>();
        for (OZObject2 item : items) {
            if (!(item instanceof FeedObject) || KNOWN_CARD_TYPES.contains(((FeedObject) item).getType())) {
                known.add(item);
            }
        }
        return known;
    }

    /**
     * The Cast description of a video: titles, poster images, stream type and duration.
     */
    public static MediaInfo buildMediaInfo(String title, String channelTitle, String subtitle, int durationMs,
                                           String url, String contentType, String imageUrlLarge,
                                           String imageUrlSmall, int streamType) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        metadata.putString(MediaMetadata.KEY_STUDIO, channelTitle);
        if (imageUrlSmall != null) {
            metadata.addImage(new WebImage(Uri.parse(imageUrlSmall)));
        }
        if (imageUrlLarge != null) {
            metadata.addImage(new WebImage(Uri.parse(imageUrlLarge)));
        }
        return new MediaInfo.Builder(url)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(metadata)
                .setStreamDuration(durationMs)
                .build();
    }

    /**
     * Once playback moves to a Cast device, the volume keys control media volume and the local
     * player gives up audio focus.
     */
    public static void updateAudioManagerContext(Activity activity, AudioManager audioManager) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager.abandonAudioFocus(null);
    }
}
