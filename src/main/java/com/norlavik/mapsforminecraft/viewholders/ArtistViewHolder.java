/*
 * Holds the views of one list row and forwards clicks to a listener supplied by the adapter. The
 * constructor finds each view once and registers the holder as click handler for the main content
 * area and the favorite button; onClick then reports which of the two was tapped, with the row's
 * current adapter position.
 */
package com.norlavik.mapsforminecraft.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavik.mapsforminecraft.R;

public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView artistPreview;
    public TextView artistName;
    public TextView artistGenres;
    public RatingBar rating;
    public ImageButton favoriteButton;
    public RelativeLayout relativeLayout;
    public RelativeLayout newSkin;
    public IMyViewHolderClicks mListener;

    public interface IMyViewHolderClicks {
        void onClickFavorite(ImageButton caller, int position);
        void onClickMainItem(View caller, int position);
    }

    public ArtistViewHolder(View convertView, IMyViewHolderClicks listener) {
        super(convertView);
        favoriteButton = (ImageButton) convertView.findViewById(R.id.faroviteButton);
        mListener = listener;
        artistPreview = (ImageView) convertView.findViewById(R.id.artistPreview);
        artistName = (TextView) convertView.findViewById(R.id.artistName);
        artistGenres = (TextView) convertView.findViewById(R.id.artistGenre);
        relativeLayout = (RelativeLayout) convertView.findViewById(R.id.mainContent);
        newSkin = (RelativeLayout) convertView.findViewById(R.id.new_r);
        rating = (RatingBar) convertView.findViewById(R.id.ratingBar);

        // Only these two views get this handler, so taps elsewhere in the row are not routed
        // through this holder.
        relativeLayout.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; getAdapterPosition can be NO_POSITION (-1) while the row is
        // being removed or laid out, and the listener receives that value unchanged.
        if (v.getId() == relativeLayout.getId()) {
            mListener.onClickMainItem(relativeLayout, getAdapterPosition());
        }
        if (v.getId() == favoriteButton.getId()) {
            mListener.onClickFavorite(favoriteButton, getAdapterPosition());
        }
    }

}
