/*
 * Lists VideoVO items. Each cell shows a formatted date, a description in a font loaded from
 * assets, and a thumbnail loaded asynchronously with a progress bar visible during the load.
 * addItems only appends, clearItems empties the list, and both redraw every cell. getItems returns
 * the live list itself, so changes made through it appear only after the next notify. On each bind
 * the cell's AsyncImageView gets callbacks that write and read thumbnail bytes in an app file
 * named after the video id.
 */
package com.calrobex.freshnews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.model.VideoVO;
import com.lma.module.android.library.core.util.DateUtils;
import com.lma.module.android.library.core.util.FileUtils;
import com.lma.module.android.library.ui.widget.asyncimageview.AsyncImageView;
import com.lma.module.android.library.ui.widget.asyncimageview.listener.OnImageListener;
import com.lma.module.android.library.ui.widget.asyncimageview.listener.OnImageViewLoadListener;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private Context context;
    private List<VideoVO> items;

    public VideoAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public List<VideoVO> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<VideoVO> videos) {
        items.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed as a number, so a non-numeric id throws NumberFormatException
        // here and in setVideo.
        return Long.valueOf(items.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_video, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        VideoVO item = items.get(position);
        holder.setVideo(item);

        return convertView;
    }

    class Holder {
        private int viewId;
        private ProgressBar progressBar;
        private TextView descTextView;
        private TextView dateTextView;
        private AsyncImageView imageView;

        public Holder(View view) {
            viewId = view.getId();
            progressBar = view.findViewById(R.id.progressBar);
            descTextView = view.findViewById(R.id.descTextView);
            dateTextView = view.findViewById(R.id.dateTextView);
            imageView = view.findViewById(R.id.imageView);

            // Every new Holder builds its own Typeface from the asset, so the font is loaded once
            // per inflated cell rather than once per bind.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hanuman.ttf");
            descTextView.setTypeface(typeface);

            // Set once per cell because it only toggles this holder's progress bar: shown when a
            // load starts, hidden when it ends or fails.
            imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
                @Override
                public void onLoadingStarted(AsyncImageView asyncImageView) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(AsyncImageView asyncImageView, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingEnded(AsyncImageView asyncImageView, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        public int getId() {
            return viewId;
        }

        public void setVideo(VideoVO item) {
            String dateTime = DateUtils.getDate(item.getDate(), "dd/MM/yyyy hh:mm a");

            dateTextView.setText(dateTime);
            descTextView.setText(item.getDescription());

            String videoId = item.getId();
            // Built anew on every bind so the callbacks capture this row's videoId. Reads and
            // writes use the same file name, "fb_video_" followed by that id.
            imageView.setOnImageListener(new OnImageListener() {
                @Override
                public void onSaveImage(long l, byte[] bytes) {
                    if (bytes != null) {
                        FileUtils.write(context, "fb_video_" + videoId, bytes);
                    }
                }

                @Override
                public byte[] getImageData(long l) {
                    return FileUtils.readByte(context, "fb_video_" + videoId);
                }
            });
            // The numeric id goes along with the thumbnail URL. The callbacks above ignore their
            // long argument and use the captured videoId string instead.
            imageView.loadImage(Long.valueOf(videoId), item.getThumbnail());
        }
    }

}
