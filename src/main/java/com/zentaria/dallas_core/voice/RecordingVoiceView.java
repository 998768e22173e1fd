/*
 * Shows a voice-recording overlay with two child containers, one for the recording state and one
 * for the cancel state, and fills their icons with animated images through Glide. The constructor
 * that is used fixes cancelMode before initView runs, and initView picks the work. Without cancel
 * mode only the plain recording animation is loaded. With it, a background image is shown, and the
 * recording and cancel animations for one locale are chosen from the stored app language or the
 * device locale. showRecordingVoice and showCancelVoice then switch which container is visible,
 * and hide takes the whole view out of layout.
 */
package com.zentaria.dallas_core.voice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaria.dallas_core.R;

import app.prefs.AppPrefs;

public class RecordingVoiceView extends FrameLayout {

  /**
   * Read by initView and showCancelVoice. Only the boolean constructor sets it, and it does so
   * before initView runs, so the layout choice sees the value. Changing it later does not reload
   * any icons.
   */
  public boolean cancelMode = false;
  /**
   * Reused scratch buffer for the joined language and country code built in initView.
   */
  public StringBuffer localeBuffer = new StringBuffer();

  /**
   * Both containers are looked up in initView, and the show methods dereference them.
   */
  public View recordingContainer;
  public View cancelContainer;

  /**
   * Shared by the icon loads in this view: images are center-cropped, and the same drawable is
   * shown while loading, on error and when the model is null. Field initializers run after the
   * FrameLayout constructor returns but before each constructor body, so this is ready when
   * initView is called.
   */
  public RequestOptions requestOptions = new RequestOptions().centerCrop().error(R.drawable.card_white_corner)//
      .fallback(R.drawable.card_white_corner)//
      .placeholder(R.drawable.card_white_corner);

  public RecordingVoiceView(Context context) {
    super(context);
    initView(context);
  }

  public RecordingVoiceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  /**
   * The only constructor that can turn on cancel mode; true makes initView load the background and
   * the locale-specific recording and cancel icons.
   */
  public RecordingVoiceView(Context context, boolean cancelMode) {
    super(context);
    this.cancelMode = cancelMode;
    initView(context);
  }

  public RecordingVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * GONE rather than INVISIBLE, so the view takes no layout space; either show method makes it
   * VISIBLE again.
   */
  public void hide() {
    setVisibility(GONE);
  }

  /**
   * Loads the simplified-Chinese pair: the recording animation into iconView and the cancel
   * animation into cancelRecordingIcon. The two requests are independent, so one can fail while
   * the other still shows.
   */
  public final void loadSimplifiedIcons(Context context, ImageView iconView, ImageView cancelRecordingIcon) {
    Glide.with(context).load(R.drawable.speeching_ch).apply(requestOptions)
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Only animated results are GifDrawable; a static image skips the loop setting.
            if (resource instanceof GifDrawable) {
              GifDrawable drawable = (GifDrawable) resource;
              // Caps playback at 100 loops in place of the image's own loop count, after which the
              // animation stops.
              drawable.setLoopCount(100);
            }
            // Returning false lets Glide go on and put the resource into the target as usual.
            return false;
          }

          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false leaves Glide to show the error drawable from requestOptions.
            return false;
          }
        })
        .into(iconView);

    Glide.with(context).load(R.drawable.c_speeching_ch).apply(requestOptions)
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (resource instanceof GifDrawable) {
              GifDrawable drawable = (GifDrawable) resource;
              drawable.setLoopCount(100);
            }
            return false;
          }

          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
          }
        })
        .into(cancelRecordingIcon);
  }

  /**
   * Same steps as loadSimplifiedIcons, but with the English recording and cancel drawables.
   */
  public final void loadEnglishIcons(Context context, ImageView iconView, ImageView cancelRecordingIcon) {
    Glide.with(context).load(R.drawable.speeching_en).apply(requestOptions)
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (resource instanceof GifDrawable) {
              GifDrawable drawable = (GifDrawable) resource;
              drawable.setLoopCount(100);
            }
            return false;
          }

          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
          }
        })
        .into(iconView);

    Glide.with(context).load(R.drawable.c_speeching_en).apply(requestOptions)
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (resource instanceof GifDrawable) {
              GifDrawable drawable = (GifDrawable) resource;
              drawable.setLoopCount(100);
            }
            return false;
          }

          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
          }
        })
        .into(cancelRecordingIcon);
  }

  /**
   * Same steps as loadSimplifiedIcons, but with the traditional-Chinese recording and cancel
   * drawables.
   */
  public final void loadTraditionalIcons(Context context, ImageView iconView, ImageView cancelRecordingIcon) {
    Glide.with(context).load(R.drawable.speeching_chtw).apply(requestOptions)
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (resource instanceof GifDrawable) {
              GifDrawable drawable = (GifDrawable) resource;
              drawable.setLoopCount(100);
            }
            return false;
          }

          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
          }
        })
        .into(iconView);

    Glide.with(context).load(R.drawable.c_speeching_chtw).apply(requestOptions)
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (resource instanceof GifDrawable) {
              GifDrawable drawable = (GifDrawable) resource;
              drawable.setLoopCount(100);
            }
            return false;
          }

          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
          }
        })
        .into(cancelRecordingIcon);
  }

  /**
   * Inflates the layout into this view and wires up the icons; each constructor calls it once. The
   * cancel icon and the background are only looked up in cancel mode, so the non-cancel path never
   * touches them.
   */
  public final void initView(Context context) {
    inflate(context, R.layout.keyboard_recording_voice_layout, this);
    recordingContainer = findViewById(R.id.recording_voice_container);
    cancelContainer = findViewById(R.id.cancel_recording_voice_container);
    ImageView recordingVoiceIcon = findViewById(R.id.recording_voice_icon);
    ImageView cancelRecordingIcon;
    ImageView recordingVoiceIconBg;

    // Non-cancel mode loads one recording animation and returns early, so no language lookup
    // happens and the cancel icon is left as the layout defines it.
    if (!cancelMode) {
      Glide.with(context).load(R.drawable.speeching).apply(requestOptions)
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              if (resource instanceof GifDrawable) {
                GifDrawable drawable = (GifDrawable) resource;
                drawable.setLoopCount(100);
              }
              return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
              return false;
            }
          })
          .into(recordingVoiceIcon);

      return;
    }
    
    cancelRecordingIcon = findViewById(R.id.cancel_voice_icon);
    recordingVoiceIconBg = findViewById(R.id.recording_voice_icon_bg);

    // The background is loaded without requestOptions or a listener, so it gets no placeholder and
    // no loop cap.
    Glide.with(context)
        .load(R.drawable.speeching_bg)
        .into(recordingVoiceIconBg);

    recordingVoiceIconBg.setVisibility(VISIBLE);

    // Pick the icon set matching the configured app language (or the system locale)
    if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
      // Clearing first keeps any earlier content out of the code being built.
      localeBuffer.delete(0, localeBuffer.length());
      // Language and country are joined with no separator: zh and TW give zhTW, and en and US give
      // enUS. Any other pair, such as enGB or zhCN, falls through to the simplified set.
      localeBuffer.append(context.getResources().getConfiguration().locale.getLanguage()).append(context.getResources().getConfiguration().locale.getCountry());
      String languageCode = localeBuffer.toString();
      if (TextUtils.equals(languageCode, "zhTW")) {
        loadTraditionalIcons(context, recordingVoiceIcon, cancelRecordingIcon);
      } else if (TextUtils.equals(languageCode, "enUS")) {
        loadEnglishIcons(context, recordingVoiceIcon, cancelRecordingIcon);
      } else {
        loadSimplifiedIcons(context, recordingVoiceIcon, cancelRecordingIcon);
      }
    } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
      loadSimplifiedIcons(context, recordingVoiceIcon, cancelRecordingIcon);
    } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
      loadTraditionalIcons(context, recordingVoiceIcon, cancelRecordingIcon);
    } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
      loadEnglishIcons(context, recordingVoiceIcon, cancelRecordingIcon);
    }
  }

  /**
   * Switches to the cancel state by making the view visible and hiding the recording container.
   * The cancel container is shown only in cancel mode, so outside that mode this call does not
   * reveal it.
   */
  public void showCancelVoice() {
    if (getVisibility() == GONE) setVisibility(VISIBLE);
    if (recordingContainer.getVisibility() == VISIBLE) recordingContainer.setVisibility(GONE);
    if (cancelMode && cancelContainer.getVisibility() == GONE) cancelContainer.setVisibility(VISIBLE);
  }

  /**
   * Switches to the recording state, showing the recording container and hiding the cancel
   * container in either mode. Each visibility is changed only when it differs, so repeated calls
   * do nothing more.
   */
  public void showRecordingVoice() {
    if (getVisibility() == GONE) setVisibility(VISIBLE);
    if (recordingContainer.getVisibility() == GONE) recordingContainer.setVisibility(VISIBLE);
    if (cancelContainer.getVisibility() == VISIBLE) cancelContainer.setVisibility(GONE);
  }
}
