/*
 * Binds a list of News items to cell_news rows. Each row gets a bold title and body taken from the
 * description, a formatted date, an action icon chosen from the external link, and an ad from
 * AdUtil when one exists for that position. The first three rows also carry a cell menu button
 * chosen through Utils.getCellMenu; the radio entry starts or stops playback through
 * FNApplication. getView stores data in view tags that onClick later reads back: the link and id
 * joined by "::", the AdsItem, and the cell menu together with the radio state and Holder. The
 * cell menu entries cast the activity to MainActivity.
 */
package com.calrobex.freshnews.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.calrobex.freshnews.CustomTypefaceSpan;
import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.activity.NewsDetailActivity;
import com.calrobex.freshnews.service.ad.AdsItem;
import com.calrobex.freshnews.service.model.ECellMenu;
import com.calrobex.freshnews.service.model.EMenu;
import com.calrobex.freshnews.service.model.News;
import com.calrobex.freshnews.service.util.AdUtil;
import com.calrobex.freshnews.service.util.FontUtil;
import com.calrobex.freshnews.service.util.Utils;
import com.lma.module.android.library.core.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "NewsAdapter";
    private List<News> items;
    private Activity activity;

    private Typeface boldFont;
    private Typeface normalFont;
    private View.OnClickListener onRadioClickListener;

    /**
     * One formatter is reused for every row, giving a 12-hour time followed by the AM/PM marker.
     */
    private SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy hh:mma", Locale.getDefault());

    public NewsAdapter(List<News> items, Activity activity, View.OnClickListener onRadioClickListener) {
        this.items = items;
        this.activity = activity;
        this.onRadioClickListener = onRadioClickListener;

        AssetManager assets = activity.getAssets();
        // Both typefaces are read from assets once per adapter and shared by every row.
        normalFont = Typeface.createFromAsset(assets, "fonts/Hanuman.ttf");
        boldFont = Typeface.createFromAsset(assets, "fonts/Hanumanb.ttf");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the News ids, so the id stays with the article rather than its position.
        return items.get(position).getId();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    private enum LINK_SOURCE {DEFAULT, SOUND, VIDEO, IMAGE, LIVE_TV, TELEGRAM}

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Holder holder;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.cell_news, parent, false);
            holder = new Holder(row);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        News article = items.get(position);

        String desc = article.getDesc();
        String title;
        String shortDescription;

        // Splits on a literal pipe; for example, "Headline|Body text" becomes the title "Headline"
        // and the body "Body text". These are shown joined with no separator, and only the title's
        // characters are set bold. Any pieces after the second are ignored.
        String[] contents = desc.split("\\|");

        if (contents.length > 1) {

            title = contents[0];
            shortDescription = contents[1];

            SpannableStringBuilder boldDesText = new SpannableStringBuilder(title
                    + shortDescription);
            boldDesText.setSpan(new CustomTypefaceSpan("", boldFont), 0, title
                                        .length(),
                     Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.articleTextView.setText(boldDesText);

        } else {
            holder.articleTextView.setText(desc);
        }

        // Formatting date.

        String news_date = dateFormater.format(article.getPublishDate()).replace("p.m.", "PM")
                .replace("a.m.", "AM");
        // Some locales print the marker as "a.m." or "p.m."; the replacements above turn, for
        // example, "09:15p.m." into "09:15PM".
        holder.dateTextView.setText(news_date);

        // The tag has the form "link::id", which onClick splits apart; a null link becomes the
        // text "null" in front of the id.
        holder.actionButton.setTag(article.getExternalLink() + "::" + article.getId());

        LINK_SOURCE linkSource = getLinkSource(article.getExternalLink());
        Drawable drawable = null;
        // Icons are only set for the DEFAULT, LIVE_TV and TELEGRAM cases; for the others the
        // drawable stays null and the button shows no image.
        switch (linkSource) {
            case DEFAULT:
                if (article.getCategoryId().equals(2)) {
                    drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_read_more_plus);
                } else {
                    drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_read_more);
                }
                break;
            case LIVE_TV:
                drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_live_tv);
                break;
            case TELEGRAM:
                drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_cell_telegram);
                break;
        }

        // Rows are recycled, so the radio image is reset here and shown again only for a playing
        // radio cell.
        holder.cellRadioImage.setVisibility(View.INVISIBLE);
        holder.actionButton.setImageDrawable(drawable);

        ECellMenu cellMenu;
        // The first three rows carry a cell menu button instead of the logo.
        if (position == 0 || position == 1 || position == 2) {

            // The logo and the radio spinner are hidden in favour of the cell button; the spinner
            // is only shown later, while onClick waits for the radio to start.
            holder.cellLogoImageView.setVisibility(View.GONE);
            holder.cellActionButton.setVisibility(View.VISIBLE);
            holder.radioProgressBar.setVisibility(View.GONE);

            // Positions 0, 1 and 2 map to cell menu slots 1, 2 and 3.
            cellMenu = Utils.getCellMenu(position + 1);
            // -1 marks a cell that is not the radio, 1 a playing radio and 0 a stopped one;
            // onClick starts playback only on 0.
            int radioState = -1;

            if (cellMenu == ECellMenu.RADIO) {
                if (FNApplication.getInstance().isRadioPlay()) {
                    holder.cellRadioImage.setVisibility(View.VISIBLE);
                    Glide.with(row.getContext()).load(R.drawable.ic_cell_radio_playing).into(holder.cellRadioImage);
                    holder.cellActionButton.setImageBitmap(null);

                    radioState = 1;
                } else {
                    Glide.with(row.getContext()).clear(holder.cellRadioImage);
                    holder.cellActionButton.setImageResource(R.drawable.ic_cell_radio_play);

                    radioState = 0;
                }

                // The Holder is stored so onClick can reach this row's spinner and radio image.
                holder.cellActionButton.setTag(R.id.TAG_HOLDER, holder);

            } else {
                holder.cellActionButton.setImageResource(cellMenu.getIconId());
            }

            // These tags are set on every bind because a recycled button may still carry a
            // previous row's values.
            holder.cellActionButton.setTag(R.id.TAG_STATUS, radioState);
            holder.cellActionButton.setTag(R.id.TAG_CELL_MENU, cellMenu);

        } else { // The else of Cell Menu.
            // Set Cell Logo Image View.
            holder.cellLogoImageView.setVisibility(View.VISIBLE);
            holder.cellActionButton.setVisibility(View.GONE);
            holder.radioProgressBar.setVisibility(View.GONE);

            if (article.getCategoryId().equals(2)) {
                holder.cellLogoImageView.setImageResource(R.drawable.menu_fn_plus);
            } else {
                holder.cellLogoImageView.setImageResource(R.mipmap.ic_launcher);
            }
        }

        // The ad is looked up by list position. The impression is reported each time the row is
        // bound, so scrolling back to it reports again.
        AdsItem adItem = AdUtil.getAdItem(position);
        if (adItem != null) {
            holder.adLayout.setVisibility(View.VISIBLE);

            holder.adImageButton.setTag(adItem);
            holder.adImageButton.setImageDrawable(adItem.getDrawable());

            AdUtil.adsImpression(adItem.getImpressionURL());
        } else {
            holder.adLayout.setVisibility(View.GONE);
        }

        return row;
    }

    private LINK_SOURCE getLinkSource(String linkURL) {
        if (linkURL == null) {
            return LINK_SOURCE.DEFAULT;
        }
        boolean isFacebook = Utils.isFNFacebookLive(linkURL);
        boolean isFNLive = Utils.isFNLive(linkURL);

        if (isFacebook || isFNLive) {
            return LINK_SOURCE.LIVE_TV;
        } else if (Utils.isTelegramChannel(linkURL)) {
            return LINK_SOURCE.TELEGRAM;
        } else if (linkURL.indexOf("youtu") > 0) {
            return LINK_SOURCE.VIDEO;
        } else if (linkURL.indexOf("soundcloud") > 0) {
            return LINK_SOURCE.SOUND;
        } else {
            boolean isImageJPG = linkURL.endsWith(".jpg");
            boolean isImagePNG = linkURL.endsWith(".png");
            if (isImageJPG || isImagePNG) {
                return LINK_SOURCE.IMAGE;
            }
        }

        return LINK_SOURCE.DEFAULT;
    }

    @SuppressWarnings("unused")
    private String getFacebookPageId(String linkURL) {
        boolean isMatchWithNewFacebookURI = linkURL.startsWith("fb://");
        boolean isMatchWithChromeFacebookURL = linkURL
                .startsWith("https://www.facebook.com/");
        boolean isMatchWithMobileFacebookURL = linkURL
                .startsWith("https://facebook.com/");

        if (isMatchWithNewFacebookURI || isMatchWithChromeFacebookURL
                    || isMatchWithMobileFacebookURL) {
            String[] fragment = linkURL.split("/");
            return fragment[fragment.length - 1];
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;

        if (view.getId() == R.id.actionButton) {

            if (view.getTag() != null) {
                String tagText = (String) view.getTag();
                String[] split = tagText.split("::");
                final Long newsId;

                if (split.length > 1) {
                    tagText = split[0];
                    // The id is parsed from the last piece; for example, "null::42" leaves tagText
                    // "null" and newsId 42. A tag without "::" keeps the whole text as the link
                    // and leaves the id null.
                    newsId = Long.valueOf(split[split.length - 1]);
                } else {
                    newsId = null;
                }

                if (Utils.isFNFacebookLive(tagText)) {
                    intent = Utils.openFacebookIntent(activity, tagText);
                } else if (Utils.isTelegramURL(tagText)) {
                    intent = Utils.openTelegramIntent(activity, tagText);
                }

                // Links that are neither a Facebook live nor a Telegram link, or whose Utils
                // helper returns null, open the article detail screen with the parsed id.
                if (intent == null) {
                    intent = new Intent(this.activity, NewsDetailActivity.class);
                    intent.putExtra("id", newsId);
                }
            }
        } else if (view.getId() == R.id.adImageButton) {
            if (view.getTag() != null) {
                AdsItem adsItem = (AdsItem) view.getTag();

                Logger.i(TAG, "AD Link: " + adsItem.getClickURL());
                AdUtil.adsClick(view.getContext(), adsItem.getClickURL());
            }
        } else if (view.getId() == R.id.cellActionButton) {

            ImageButton imageButton = (ImageButton) view;

            ECellMenu cellMenu = (ECellMenu) imageButton.getTag(R.id.TAG_CELL_MENU);
            // Cell buttons always have this tag set by getView, so the unboxing has a value.
            int state = (int) imageButton.getTag(R.id.TAG_STATUS);

            if (cellMenu == ECellMenu.WATCH_TV) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.selectMenu(EMenu.FN_LIVE_TV, mainActivity);
            } else if (cellMenu == ECellMenu.FACEBOOK) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.selectMenu(EMenu.FN_FACEBOOK, mainActivity);
            } else if (cellMenu == ECellMenu.TELEGRAM) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.selectMenu(EMenu.FN_TELEGRAM, mainActivity);
            } else {

                final Holder holder = (Holder) imageButton.getTag(R.id.TAG_HOLDER);

                // On a stopped radio the button is swapped for the spinner until the player is
                // prepared; the callback then shows the playing image, sets the state to 1 and
                // restores the button.
                if (state == 0) {
                    imageButton.setVisibility(View.INVISIBLE);
                    holder.radioProgressBar.setVisibility(View.VISIBLE);

                    FNApplication.getInstance().radioPlay(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            holder.cellRadioImage.setVisibility(View.VISIBLE);
                            Glide.with(view.getContext()).load(R.drawable.ic_cell_radio_playing).into(holder.cellRadioImage);
                            imageButton.setImageBitmap(null);

                            imageButton.setTag(R.id.TAG_STATUS, 1);
                            imageButton.setVisibility(View.VISIBLE);
                            holder.radioProgressBar.setVisibility(View.GONE);

                            // The outside listener, if any, is told of the change only after the
                            // state tag is updated, in both the start and the stop branch.
                            if (onRadioClickListener != null) {
                                onRadioClickListener.onClick(imageButton);
                            }
                        }
                    });
                } else {
                    FNApplication.getInstance().radioStop();

                    Glide.with(view.getContext()).clear(holder.cellRadioImage);
                    holder.cellRadioImage.setVisibility(View.INVISIBLE);

                    imageButton.setTag(R.id.TAG_STATUS, 0);
                    imageButton.setImageResource(R.drawable.ic_cell_radio_play);

                    if (onRadioClickListener != null) {
                        onRadioClickListener.onClick(imageButton);
                    }
                }
            }
        }

        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Built once per inflated row, so the click listeners, the typeface and the text size from
     * FontUtil are set only at inflation; recycled rows keep the size they were created with.
     */
    private class Holder {
        ImageView cellLogoImageView;
        ImageButton cellActionButton;
        ImageView cellRadioImage;
        ProgressBar radioProgressBar;
        TextView articleTextView;
        TextView dateTextView;
        ImageButton actionButton;
        RelativeLayout adLayout;
        ImageButton adImageButton;

        private Holder(View view) {

            cellLogoImageView = view.findViewById(R.id.cellLogoImageView);
            cellActionButton = view.findViewById(R.id.cellActionButton);

            radioProgressBar = view.findViewById(R.id.radioProgressBar);
            cellRadioImage = view.findViewById(R.id.cellRadioImage);

            articleTextView = view.findViewById(R.id.articleTextView);
            dateTextView = view.findViewById(R.id.dateTextView);
            actionButton = view.findViewById(R.id.actionButton);
            adLayout = view.findViewById(R.id.adLauout);
            adImageButton = view.findViewById(R.id.adImageButton);

            actionButton.setOnClickListener(NewsAdapter.this);
            adImageButton.setOnClickListener(NewsAdapter.this);
            cellActionButton.setOnClickListener(NewsAdapter.this);

            articleTextView.setTypeface(normalFont);
            articleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getFontSize());
        }
    }
}
