/*
 * Keeps its own list of attachments, which addAll fills and clear empties, each refreshing the
 * grid. getView binds one thumbnail per entry.
 */
package com.garvitro.prx.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvitro.prx.R;
import com.garvitro.prx.model.OrderFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter showing attachment thumbnails: synced files load from their remote path, the others
 * from local storage.
 */
public class GalleryAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater infalter;
    /**
     * addAll copies the entries in, so later changes to the caller's list are not seen here.
     */
    private final List<OrderFiles> data = new ArrayList<>();

    public GalleryAdapter(Context c) {
        mContext = c;
        infalter = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrderFiles getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with its item when the list changes.
        return position;
    }

    /**
     * Appends rather than replaces; call clear first to show a new set.
     */
    public void addAll(List<OrderFiles> files) {
        data.addAll(files);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are recycled. Glide cancels any load still pending on a reused ImageView before
        // starting the new one, so fast scrolling does not leave a stale thumbnail.
        if (v == null) {
            v = infalter.inflate(R.layout.gallery_item, parent, false);
        }
        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        OrderFiles file = data.get(position);
        // For synced files the image path holds a remote address and is passed to Glide as a
        // string. For unsynced files it is read as a local file.
        if (file.isSync()) {
            Glide.with(mContext).load(file.getImagePath()).into(imageView);
        } else {
            Glide.with(mContext).load(new File(file.getImagePath())).into(imageView);
        }
        return v;
    }
}
