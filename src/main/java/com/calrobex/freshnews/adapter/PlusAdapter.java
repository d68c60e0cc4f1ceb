/*
 * Shows News items in a RecyclerView. Each cell has a title, an image loaded from a URL with
 * rounded top corners, and a publish time relative to when the list was last assigned. assign
 * replaces the whole list and stamps currentDate, and onBindViewHolder measures every item against
 * that stamp, so relative times stay fixed until the next assign. Taps and long presses on a cell
 * go, with the adapter position, to the optional OnItemClickListener given to setClickListener.
 */
package com.calrobex.freshnews.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.model.News;
import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlusAdapter extends RecyclerView.Adapter<PlusAdapter.Holder> {

    /**
     * assign copies the given items into this list, so later changes to the caller's list don't
     * show until assign runs again.
     */
    private final List<News> feeds = new ArrayList<>();
    private final Context mContext;
    private SimpleDateFormat dateFormat;
    /**
     * Reference time for the relative labels. It is null until the first assign, and no cell is
     * bound before then because the list starts empty.
     */
    private Date currentDate;

    public PlusAdapter(Context context) {
        this.mContext = context;
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    }

    public void assign(List<News> newsList) {
        feeds.clear();
        feeds.addAll(newsList);
        currentDate = Calendar.getInstance().getTime();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = LayoutInflater.from(mContext)
            .inflate(R.layout.cell_plus, parent, false);
        return new Holder(cellView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        News news = feeds.get(position);
        holder.mDescTextView.setText(news.getTitle());

        String imageUrl = news.getImageUrl();
        // Without a URL the recycled view is cleared of the image it showed last.
        if (imageUrl!=null && !imageUrl.isEmpty()) {
            holder.mImageView.setImageUrl(imageUrl);
        } else {
            holder.mImageView.setImageDrawable(null);
        }

        String pubDateDisplay = "";
        if (news.getPublishDate() != null) {
            // Math.abs makes a future publish date read the same as a past one equally far away.
            // Each unit is a truncated division of the same millisecond gap, e.g. 5,400,000 ms
            // gives 90 minutes and 1 hour, and the hour branch wins with "1 hour".
            long diff = Math.abs(currentDate.getTime() - news.getPublishDate().getTime());
            long diffSeconds = diff / 1000;
            long diffMinutes = diff / (60 * 1000);
            long diffHours = diff / (60 * 60 * 1000);

            // From 24 hours on, the absolute date replaces the relative text. A gap under one
            // second matches no branch and leaves the label empty.
            if (diffHours >= 24) {
                pubDateDisplay = dateFormat.format(news.getPublishDate());
            } else if (diffHours > 0) {
                pubDateDisplay = diffHours + " hour";
            } else if (diffMinutes > 0) {
                pubDateDisplay = diffMinutes + " minute";
            } else if (diffSeconds > 0) {
                pubDateDisplay = diffSeconds + " second";
            }
        }
        holder.mPubDateTextView.setText(pubDateDisplay);
    }

    public News getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        SmartImageView mImageView;
        TextView mPubDateTextView;
        TextView mDescTextView;

        Holder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.feedImageView);
            mPubDateTextView = itemView.findViewById(R.id.pubDateTextView);
            mDescTextView = itemView.findViewById(R.id.descTextView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            setImageViewClipToOutline();
        }

        private void setImageViewClipToOutline() {
            // 10dp converted to pixels for this display, e.g. 30 px at a density of 3.
            final int curveRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                mContext.getResources().getDisplayMetrics());
            mImageView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rectangle reaches curveRadius below the view, so the bottom corners fall
                    // outside it and only the top two corners are clipped round.
                    outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight() + curveRadius, curveRadius);
                }
            });
            mImageView.setClipToOutline(true);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removed item
                // still has its view on screen.
                mClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null) {
                mClickListener.onLongItemClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press even with no listener set, so onClick does
            // not also fire for it.
            return true;
        }
    }

    private OnItemClickListener mClickListener;

    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

}
