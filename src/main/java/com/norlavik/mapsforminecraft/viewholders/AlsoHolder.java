/*
 * Caches the preview image, name, genre text and rating bar of one list row so binding code can
 * set them without searching the view tree again.
 */
package com.norlavik.mapsforminecraft.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norlavik.mapsforminecraft.R;

public class AlsoHolder extends RecyclerView.ViewHolder {
    public ImageView preview;
    public TextView name;
    public TextView genres;
    public RatingBar rating;

    /**
     * Each id must exist in the inflated row layout; a missing one leaves its field null.
     */
    public AlsoHolder(View convertView) {
        super(convertView);
        preview = (ImageView) convertView.findViewById(R.id.previewAlso);
        name = (TextView) convertView.findViewById(R.id.nameAlso);
        genres = (TextView) convertView.findViewById(R.id.genreAlso);
        rating = (RatingBar) convertView.findViewById(R.id.ratingBarAlso);
    }
}
