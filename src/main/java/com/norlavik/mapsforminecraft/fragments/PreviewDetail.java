/*
 * Shows a dialog with one map's title, category, description, screenshots, a favorite toggle and
 * up to four other maps, and installs the map into Minecraft's worlds folder on external storage.
 * A tap on the main button starts DownloadFileAsync, which writes the archive to disk; its
 * onPostExecute then starts UnZipFileAsync, which extracts the archive next to it. On success the
 * button is switched to launch Minecraft and ifUnzip is set. Both tasks share one ProgressDialog,
 * and the screen rotation stays locked from the start of the download until the unzip ends or
 * either task fails. The chosen related items and the installed state are saved and restored
 * across recreation through the instance state bundle.
 */
package com.norlavik.mapsforminecraft.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.norlavik.mapsforminecraft.R;
import com.norlavik.mapsforminecraft.adapters.AlsoAdapter;
import com.norlavik.mapsforminecraft.eventsbuscallbacks.NeedUpdateItem;
import com.norlavik.mapsforminecraft.models.ParseJsonModel;
import com.norlavik.mapsforminecraft.ormmodels.SqlSkinFavorite;
import com.norlavik.mapsforminecraft.utils.InitAd;
import com.norlavik.mapsforminecraft.utils.NetworkStatusChecker;
import com.norlavik.mapsforminecraft.utils.RecyclerItemClickListener;
import com.norlavik.mapsforminecraft.utils.RequestPermission;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;

public class PreviewDetail extends DialogFragment {

    private RecyclerView mRecycleView;

    /**
     * Packs the arguments under the keys "key", "parce" and "pos", which onCreate reads back with
     * the same keys, so a key renamed in one place must also change in the other.
     */
    public static PreviewDetail newInstance(ParseJsonModel page, ArrayList<ParseJsonModel> alsoItems, int pos) {
        PreviewDetail pageFragment = new PreviewDetail();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("parce", alsoItems);
        arguments.putParcelable("key", page);
        arguments.putInt("pos", pos);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    private ScrollView mScrollView;
    private ParseJsonModel mData;
    private ArrayList<ParseJsonModel> mAlsoItems;
    private Button button;
    /**
     * Becomes true only after a successful unzip; while true, the main button launches Minecraft
     * instead of downloading again.
     */
    private boolean ifUnzip = false;
    /**
     * The downloaded archive; it is set by DownloadFileAsync and deleted after a successful unzip.
     */
    private File mFile;
    private ProgressDialog mProgressDialog;
    private ImageButton mLike;
    private TextView title;
    private TextView category;
    private TextView desc;
    private int mPosition;
    private Bitmap mMainBitmap;
    private LinearLayout main;
    private String mName;
    private String mCategory;
    private String mDesc;
    private ArrayList<String> urls;
    private AlsoAdapter mAlsoAdapter;
    /**
     * The related items shown in the horizontal list; they are kept in the saved state so a
     * rotation shows the same picks rather than a new random set.
     */
    ArrayList<ParseJsonModel> randomItems = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here rather than in onCreateDialog, so mData, mAlsoItems and
        // mPosition are set before the dialog view is built.
        mData = getArguments().getParcelable("key");
        mAlsoItems = getArguments().getParcelableArrayList("parce");
        mPosition = getArguments().getInt("pos");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout dialogView = (RelativeLayout) factory.inflate(R.layout.previewcard, null);
        mName = mData.name;
        mCategory = mData.category;
        mDesc = mData.desc;
        urls = mData.urlsImages;
        button = (Button) dialogView.findViewById(R.id.button);
        // The saved state restores the installed state, so a recreated dialog keeps showing "open"
        // instead of offering the download again.
        if (savedInstanceState != null) {
            ifUnzip = savedInstanceState.getBoolean("unzip");
            if (ifUnzip) {
                setButtonOpenMC();
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before every other branch, including the launch branch,
                // so offline users get the connection toast even when the map is already
                // installed.
                if (!NetworkStatusChecker.isNetworkAvailable(getContext())) {
                    Toast.makeText(getActivity(), R.string.internet_issue, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null launch intent means the Minecraft package is not installed, and neither
                // the launch nor the download may go ahead.
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                if (launchIntent == null) {
                    Toast.makeText(getContext(), R.string.error_instal_mc, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ifUnzip) {
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                        return;
                    }
                } else {
                    // Without write permission the request is shown and the click ends, so the
                    // user has to tap again after granting it before the download starts.
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        RequestPermission.setWriteExternalPermission(getContext());
                        return;
                    }
                    startDownload();
                }
            }
        });

        title = (TextView) dialogView.findViewById(R.id.previewTitle);
        category = (TextView) dialogView.findViewById(R.id.previewCategory);
        desc = (TextView) dialogView.findViewById(R.id.previewDesc);
        main = (LinearLayout) dialogView.findViewById(R.id.imagesBlock);
        mLike = (ImageButton) dialogView.findViewById(R.id.faroviteButtonCard);
        mScrollView = (ScrollView) dialogView.findViewById(R.id.scrollViewCard);
        mRecycleView = (RecyclerView) dialogView.findViewById(R.id.alsoItems);

        ArrayList<ParseJsonModel> others = new ArrayList<>();
        // Collects the items whose name differs from the shown one; the size of this list decides
        // between random picking and showing everything.
        for (ParseJsonModel item : mAlsoItems) if (!item.name.equals(mData.name)) others.add(item);
        // Each retry loop below ends only because there are at least four such items, so at least
        // four indices with a different name exist. With five items, one of them the shown map,
        // the four others are always picked, only in a random order. Picks are distinct by index,
        // not by name.
        if (savedInstanceState == null && others.size() >= 4) {
            // pick four distinct items that differ from the one shown
            Random randomGenerator = new Random();
            int size = mAlsoItems.size();
            int one = randomGenerator.nextInt(size);
            while (mAlsoItems.get(one).name.equals(mData.name)) one = randomGenerator.nextInt(size);
            int two = randomGenerator.nextInt(size);
            while (one == two || mAlsoItems.get(two).name.equals(mData.name))
                two = randomGenerator.nextInt(size);
            int three = randomGenerator.nextInt(size);
            while (two == three || one == three || mAlsoItems.get(three).name.equals(mData.name))
                three = randomGenerator.nextInt(size);
            int four = randomGenerator.nextInt(size);
            while (three == four
                    || two == four || one == four || mAlsoItems.get(four).name.equals(mData.name))
                four = randomGenerator.nextInt(size);

            randomItems.add(mAlsoItems.get(one));
            randomItems.add(mAlsoItems.get(two));
            randomItems.add(mAlsoItems.get(three));
            randomItems.add(mAlsoItems.get(four));

        } else if (savedInstanceState == null) {
            // fewer than four other items: show all of them
            randomItems = others;
        } else {
            // On recreation, the list saved in onSaveInstanceState is reused so the related row
            // does not change.
            randomItems = savedInstanceState.getParcelableArrayList("random");
        }
        mAlsoAdapter = new AlsoAdapter(randomItems);
        mRecycleView.setAdapter(mAlsoAdapter);
        mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The current dialog closes before a new PreviewDetail is added for the tapped
                // item, and the new one gets the full mAlsoItems so it can pick its own related
                // items. commitAllowingStateLoss lets the add go through even if the state was
                // already saved.
                dismiss();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(PreviewDetail.newInstance(randomItems.get(position), mAlsoItems, mData.id), "preview");
                transaction.commitAllowingStateLoss();
                InitAd.getInstance().showAdDelayed(getActivity());
            }
        }));
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        title.setText(mName);
        category.setText(mCategory);
        desc.setText(mDesc);

        // Adds one ImageView per URL; Picasso fills each one as it loads. A null list shows no
        // screenshots.
        if (urls != null)
            for (int i = 0; i < urls.size(); i++) {
                ImageView image = new ImageView(getContext());
                Picasso.with(getContext()).load(urls.get(i)).into(image);
                main.addView(image);
            }

        SqlSkinFavorite orm = new SqlSkinFavorite();
        // The button's tag records the favorite state; the click handler reads it to choose
        // between saving and deleting, so the tag and the icon must stay in step.
        if (orm.ifFavorite(String.valueOf(mData.id))) {
            mLike.setBackgroundResource(R.drawable.ic_favorite_24dp);
            mLike.setTag("favorite_b");
        } else {
            mLike.setBackgroundResource(R.drawable.ic_favorite_outline_24dp);
            mLike.setTag("notfavorite_b");
        }


        mLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going to favorite plays a pop animation from 1.7x scale down to normal over 300
                // ms and saves a row holding this map's id.
                if (view.getTag() == "notfavorite_b") {
                    view.setBackgroundResource(R.drawable.ic_favorite_24dp);
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.7f, 1f);
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.7f, 1f);
                    ObjectAnimator objectAnimatorLike = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
                    objectAnimatorLike.setDuration(300);
                    objectAnimatorLike.start();
                    view.setTag("favorite_b");
                    SqlSkinFavorite item = new SqlSkinFavorite();
                    item.skin = mData.id;
                    item.save();
                } else {
                    view.setBackgroundResource(R.drawable.ic_favorite_outline_24dp);
                    view.setTag("notfavorite_b");
                    // Removing a favorite deletes by the skinid column; it must match the column
                    // that the skin field is stored in for the toggle to undo the save above.
                    new Delete().from(SqlSkinFavorite.class).where("skinid = ?", mData.id).execute();
                }
            }
        });

        //Ad
        final NativeExpressAdView nav_aw = (NativeExpressAdView) dialogView.findViewById(R.id.native_ad_view_card);
        // The native ad view is made visible only in onAdLoaded; if loading fails, it stays as the
        // layout left it.
        nav_aw.loadAd(new AdRequest.Builder().build());
        nav_aw.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdFailedToLoad(int errorCode) {
                                     super.onAdFailedToLoad(errorCode);
                                 }

                                 @Override
                                 public void onAdOpened() {
                                     super.onAdOpened();
                                 }

                                 @Override
                                 public void onAdLoaded() {
                                     super.onAdLoaded();
                                     nav_aw.setVisibility(LinearLayout.VISIBLE);
                                 }
                             }

        );

        // A single non-cancelable ProgressDialog is built here and used by both tasks. The
        // download sets a max of 100 for percent, and the unzip resets it to the number of
        // entries.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("Downloading file..");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        ImageButton imageButton = (ImageButton) dialogView.findViewById(R.id.previewClose);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity(), R.style.MyDialog)
                .setView(dialogView)
                .setCancelable(true)
                .create();
    }

    /**
     * Downloads mData.urlDownload into "<name>.zip" in the worlds folder. A null result means
     * success and chains straight into UnZipFileAsync; any other result goes to installFailed.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage(getString(R.string.download_file));
            mProgressDialog.setMax(100);
            mProgressDialog.show();
            // Locking the current orientation keeps the activity from being recreated by a
            // rotation while the tasks use this fragment's dialog and activity.
            lockRotation(getContext());
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The file path must match the one UnZipFileAsync builds from the same name,
                // because the unzip task reopens the archive by path, not through mFile.
                mFile = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds/", mData.name + ".zip");
                mFile.createNewFile();
                OutputStream output = new FileOutputStream(mFile);
                byte data[] = new byte[1024];

                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is computed in long arithmetic from the bytes read so far and the
                    // reported length: 524288 of 2097152 bytes gives 52428800 / 2097152 = 25
                    // percent.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning the exception text instead of null is how onPostExecute tells a
                // failure apart.
                return e.toString();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                installFailed();
                return;
            }
            new UnZipFileAsync().execute(mData.name);
        }
    }

    /**
     * Extracts every entry of the downloaded archive into the worlds folder. Each entry advances
     * the progress bar by one, including entries that are skipped.
     */
    class UnZipFileAsync extends AsyncTask<String, String, String> {

        static final int BUFFER = 2048;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded() && mProgressDialog != null) {
                mProgressDialog.setMessage(getString(R.string.unzip));
                mProgressDialog.setProgress(0);
            }
        }

        @Override
        protected String doInBackground(String... name) {
            File extractDir = new File(android.os.Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds/");
            int per = 0;
            try {
                String zip = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds/" + name[0] + ".zip";
                InputStream is = new FileInputStream(zip);
                ZipInputStream zis = new ZipInputStream(is);
                // The bar's max is the number of entries read through a separate ZipFile, so the
                // count of 1 per entry reaches exactly the max at the end.
                mProgressDialog.setMax(zipEntriesCount(zip));
                String extractPath = extractDir.getCanonicalPath() + File.separator;
                ZipEntry entry = null;
                while ((entry = zis.getNextEntry()) != null) {
                    File file = new File(extractDir, entry.getName());
                    per++;
                    publishProgress(per + "");
                    // An entry whose canonical path does not begin with the worlds folder, such as
                    // one named with "../", is skipped and never written.
                    if (!file.getCanonicalPath().startsWith(extractPath)) continue;
                    // Files or folders that already exist are left untouched, so installing a map
                    // a second time does not overwrite files that are there.
                    if (file.exists()) continue;
                    if (entry.isDirectory()) {
                        if (!file.exists()) file.mkdirs();
                        continue;
                    }

                    int size;
                    byte[] buffer = new byte[BUFFER];
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
                    // Reads the current entry's data until getNextEntry's stream reports its end;
                    // the next loop turn then moves on to the following entry.
                    while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    bos.flush();
                    bos.close();
                }
                zis.close();
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        /**
         * Counts the entries through ZipFile's central directory, which gives the total before any
         * sequential reading starts.
         */
        int zipEntriesCount(String zipFile) throws IOException {
            ZipFile zf = new ZipFile(zipFile);
            int number = zf.size();
            zf.close();
            return number;
        }

        protected void onProgressUpdate(String... progress) {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                installFailed();
                return;
            }
            // On success the steps run in this order: close the progress dialog, release the
            // rotation lock, turn the button into "open" with a scale pop from 2x to 1x, set
            // ifUnzip, then delete the archive, since only the extracted files are needed.
            mProgressDialog.dismiss();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setButtonOpenMC();
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 2f, 1f);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 2f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(button, pvhX, pvhY);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            InitAd.getInstance().showAdDelayed(getActivity());
            ifUnzip = true;
            try {
                if (mFile.exists()) mFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A failed download or unzip closes the progress and keeps the download button. */
    private void installFailed() {
        mProgressDialog.dismiss();
        // This releases the lock set by lockRotation. It is the same release the successful unzip
        // performs, so the orientation is freed on every way out of the tasks.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Toast.makeText(getContext(), R.string.error_install_map, Toast.LENGTH_SHORT).show();
    }

    private void startDownload() {
        new DownloadFileAsync().execute(mData.urlDownload);
    }

    /**
     * Turns the current display rotation into the matching fixed orientation: 0 → portrait, 90 →
     * landscape, 180 → reverse portrait, and any other value, such as 270, → reverse landscape.
     */
    public void lockRotation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Surface.ROTATION_90:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case Surface.ROTATION_180:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;

            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * Changes the download button into the launch button; the click handler tells the two modes
     * apart by ifUnzip, not by the button's look.
     */
    private void setButtonOpenMC() {
        button.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_500));
        button.setText(R.string.open_mc);
        button.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Posts this dialog's position on the default EventBus when it detaches, so subscribers
        // can refresh that item, for example after its favorite state changed.
        EventBus.getDefault().post(new NeedUpdateItem(mPosition));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("skin_preview", mPosition);
        outState.putString("title_preview", mName);
        outState.putString("category_preview", mCategory);
        outState.putString("desc_preview", mDesc);
        // Of the saved values, onCreateDialog reads back only "random" and "unzip".
        outState.putParcelableArrayList("random", randomItems);
        outState.putBoolean("unzip", ifUnzip);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Replaces the model the dialog uses. The name, category, description and image list are
     * copied from mData in onCreateDialog, so those copies keep their earlier values if this is
     * called after that.
     */
    public void setData(ParseJsonModel data) {
        mData = data;
    }
}
