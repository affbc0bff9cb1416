/*
 * Shows parsed items as clickable rows with a favorite toggle backed by the SqlSkinFavorite table.
 * Each created holder gets a click listener. Tapping a row adds a PreviewDetail fragment tagged
 * "preview" and asks InitAd for a delayed ad. The heart button saves or deletes a favorite row by
 * item id. onBindViewHolder reads the same table to pick the heart icon and tag, and setItems
 * swaps the backing list.
 */
package com.norlavik.mapsforminecraft.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.activeandroid.query.Delete;
import com.norlavik.mapsforminecraft.R;
import com.norlavik.mapsforminecraft.fragments.ArtistsFragment;
import com.norlavik.mapsforminecraft.fragments.PreviewDetail;
import com.norlavik.mapsforminecraft.models.ParseJsonModel;
import com.norlavik.mapsforminecraft.ormmodels.SqlSkinFavorite;
import com.norlavik.mapsforminecraft.smallbang.SmallBang;
import com.norlavik.mapsforminecraft.utils.InitAd;
import com.norlavik.mapsforminecraft.viewholders.ArtistViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Адаптер списка картинок
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistViewHolder> {
    private int mPreviousPosition = 0;
    private ArrayList<ParseJsonModel> mParse;
    private ArtistsFragment mFragment;
    /**
     * Set in onCreateViewHolder, which RecyclerView calls before any bind, and used in
     * onBindViewHolder only to query favorite state.
     */
    private SqlSkinFavorite orm;

    /**
     * Конструктор адаптера
     *
     * @param parse   массив с данными
     * @param fragment класс артистов
     */
    public ArtistAdapter(ArrayList<ParseJsonModel> parse, ArtistsFragment fragment) {
        this.mParse = parse;
        this.mFragment = fragment;
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_artists_elements, parent, false);
        orm = new SqlSkinFavorite();
        return new ArtistViewHolder(v, new ArtistViewHolder.IMyViewHolderClicks() {
            @Override
            public void onClickMainItem(View caller, final int position) {
                // Looking up an existing "preview" fragment means a tap while a preview is already
                // shown does nothing, so only one preview is added at a time.
                Fragment prev = mFragment.getActivity().getSupportFragmentManager().findFragmentByTag("preview");
                if (prev == null) {
                    FragmentTransaction ft = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                    // The preview receives the tapped item plus the fragment's whole data list and
                    // the tapped position.
                    ft.add(PreviewDetail.newInstance(mParse.get(position), mFragment.getDataList(), position), "preview");
                    // commitAllowingStateLoss lets the transaction run even after the activity has
                    // saved its state, at the cost of losing it if that state is later restored.
                    ft.commitAllowingStateLoss();
                    InitAd.getInstance().showAdDelayed(mFragment.getActivity());
                }
            }

            @Override
            public void onClickFavorite(ImageButton caller, final int position) {
                // The button's tag mirrors favorite state and is set in onBindViewHolder;
                // "notfavorite_b" means this tap adds the favorite.
                if (caller.getTag() == "notfavorite_b") {
                    caller.setBackgroundResource(R.drawable.ic_favorite_24dp);
                    SmallBang.attach2Window(mFragment.getActivity()).bang(caller);
                    caller.setTag("favorite_b");

                    // Saves a row whose skin field is the item id; the other branch deletes rows
                    // by the skinid column with that same id.
                    SqlSkinFavorite fav = new SqlSkinFavorite();
                    fav.skin = mParse.get(position).id;
                    fav.save();
                } else {
                    caller.setBackgroundResource(R.drawable.ic_favorite_outline_24dp);
                    caller.setTag("notfavorite_b");

                    new Delete().from(SqlSkinFavorite.class).where("skinid = ?", mParse.get(position).id).execute();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder viewHolder, final int position) {
        viewHolder.artistName.setText(mParse.get(position).name);
        viewHolder.artistGenres.setText(mParse.get(position).category);
        Picasso.with(viewHolder.artistPreview.getContext()).load(mParse.get(position).urlsImages.get(0)).fit().centerCrop().placeholder(R.drawable.placeholder).into(viewHolder.artistPreview);
        viewHolder.rating.setRating((float) mParse.get(position).rating);
        // Favorite state is read from the database by the id as a string on every bind, so a
        // recycled row shows the stored state rather than a previous item's icon.
        if (orm.ifFavorite(String.valueOf(mParse.get(position).id))) {
            viewHolder.favoriteButton.setBackgroundResource(R.drawable.ic_favorite_24dp);
            viewHolder.favoriteButton.setTag("favorite_b");
        } else {
            viewHolder.favoriteButton.setBackgroundResource(R.drawable.ic_favorite_outline_24dp);
            viewHolder.favoriteButton.setTag("notfavorite_b");
        }
        // Both branches set visibility because a recycled holder keeps the badge state of the item
        // it showed before.
        if (mParse.get(position).newskin) {
            viewHolder.newSkin.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newSkin.setVisibility(View.GONE);
        }
        mPreviousPosition = position;
    }

    /**
     * Заменить текущий массив с данными
     */
    public void setItems(ArrayList<ParseJsonModel> items) {
        // Swaps the list reference only; the RecyclerView does not redraw until the caller
        // triggers one of the adapter's notify methods.
        mParse = items;
    }

    @Override
    public int getItemCount() {
        return (mParse != null ? mParse.size() : 0);
    }
}
