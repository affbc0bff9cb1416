/*
 * Binds a list of parsed items to RecyclerView rows inflated from the seealso layout. The
 * constructor takes the list, onCreateViewHolder inflates one row per holder, and onBindViewHolder
 * fills name, category, first image and rating for a position.
 */
package com.norlavik.mapsforminecraft.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlavik.mapsforminecraft.R;
import com.norlavik.mapsforminecraft.models.ParseJsonModel;
import com.norlavik.mapsforminecraft.viewholders.AlsoHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Адаптер дополнительной информации */
public class AlsoAdapter extends RecyclerView.Adapter<AlsoHolder> {
    private ArrayList<ParseJsonModel> mParse = new ArrayList<>();

    /**
     * Конструктор адаптера
     * @param parse массив с данными
     */
    public AlsoAdapter(ArrayList<ParseJsonModel> parse) {
        // Replaces the initial empty list with the caller's list, which may be null.
        mParse = parse;
    }

    @Override
    public AlsoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.seealso, parent, false);
        return new AlsoHolder(v);
    }

    @Override
    public void onBindViewHolder(AlsoHolder holder, int position) {
        holder.name.setText(mParse.get(position).name);
        holder.genres.setText(mParse.get(position).category);
        // Loads only the first image URL, so each item needs at least one entry in urlsImages or
        // get(0) throws; the placeholder shows until Picasso finishes.
        Picasso.with(holder.preview.getContext()).load(mParse.get(position).urlsImages.get(0)).fit().centerCrop().placeholder(R.drawable.placeholder).into(holder.preview);
        holder.rating.setRating((float) mParse.get(position).rating);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a crash.
        return (mParse != null ? mParse.size() : 0);
    }
}
