/*
 * Adapter that shows OrderFiles images with Glide and tracks each item's selection through the
 * file's own isSeleted flag. addAll replaces the contents; selectAll and clear change the contents
 * or flags and refresh the view. The query methods read the flags without changing them, and each
 * item's id is its position.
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

public class PaymentGalleryAdapter extends BaseAdapter {
    private boolean isActionMultiplePick;
    private Context mContext;

    private ArrayList<OrderFiles> data = new ArrayList<>();

    private LayoutInflater infalter;

    public PaymentGalleryAdapter(Context c) {
        infalter = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    public int getCount() {
        return data.size();
    }

    public OrderFiles getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setMultiplePick(boolean isMultiplePick) {
        this.isActionMultiplePick = isMultiplePick;
    }

    public void selectAll(boolean selection) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).isSeleted = selection;
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all selected.
     */
    public boolean isAllSelected() {
        boolean isAllSelected = true;

        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).isSeleted) {
                isAllSelected = false;
                break;
            }
        }

        return isAllSelected;
    }

    /**
     * An empty list counts as none selected.
     */
    public boolean isAnySelected() {
        boolean isAnySelected = false;

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted) {
                isAnySelected = true;
                break;
            }
        }

        return isAnySelected;
    }

    /**
     * Builds a new list on each call, holding the same OrderFiles objects in adapter order.
     */
    public ArrayList<OrderFiles> getSelected() {
        ArrayList<OrderFiles> dataT = new ArrayList<OrderFiles>();

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted) {
                dataT.add(data.get(i));
            }
        }

        return dataT;
    }

    public void addAll(ArrayList<OrderFiles> files) {

        // Clears before adding, so the call replaces the contents. A null list leaves the adapter
        // empty, because the clear has already run when addAll throws and the exception is caught.
        try {
            this.data.clear();
            this.data.addAll(files);

        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses the recycled row when one is given; a new row is inflated with no parent.
        if (convertView == null) {
            v = infalter.inflate(R.layout.gallery_item, null);
        }

        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        try {
            OrderFiles orderFiles = data.get(position);
            // synced files are loaded from their remote path, others from local storage
            if (orderFiles.isSync()) {
                Glide.with(mContext).load(orderFiles.getImagePath()).into(imageView);
            } else
                Glide.with(mContext).fromFile()
                        .load(new File(data.get(position).getImagePath()))
                        .into(imageView);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return v;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
