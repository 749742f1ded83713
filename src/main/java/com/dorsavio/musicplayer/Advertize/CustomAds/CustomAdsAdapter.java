/*
 * Binds AdsModel entries to grid cells, showing each app's name and icon. The icon comes from the
 * file cached by CustomAds.downloadImage when it exists, and otherwise Glide loads it from the
 * remote URL. Tapping a cell logs an Answers custom event and opens the app's Google Play page.
 * The list is the caller's own object, so the caller must notify after changing it.
 */
package com.dorsavio.musicplayer.Advertize.CustomAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dorsavio.musicplayer.R;

import java.io.File;
import java.util.ArrayList;

public class CustomAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private static final String TAG = "CustomAdsAdapter";
    private final Context mContext;


    private ArrayList<AdsModel> adsList;

    public CustomAdsAdapter(Context contex, ArrayList<AdsModel> adsList)
    {
        this.mContext = contex;
        this.adsList = adsList;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from
                (mContext)
                .inflate(R.layout.custom_ads_item, parent, false);


        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The final copy lets the click listener keep the entry bound at this time.
        final AdsModel data = adsList.get(position);
        final DataViewHolder Dataholder = (DataViewHolder) holder;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The event name is app name plus package, for example "Cool
                    // Game_com.example.app". Errors are ignored so a tap still opens the store.
                    Answers.getInstance().logCustom(new CustomEvent(data.getAppName() + "_" + data.getPackageName()));
                }catch (Exception e){
                }
                String url = "https://play.google.com/store/apps/details?id=" + data.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mContext.startActivity(i);
            }
        });

        Dataholder.txtAppName.setText(data.getAppName());
        // Prefer the icon cached on external storage, fall back to the remote URL
        File icon = new File(Environment.getExternalStorageDirectory() + "/." + mContext.getPackageName() + "/" + data.getPackageName() + ".jpg");
        // This path has to match the one used by CustomAds.downloadImage, or the cached icon is
        // never found.
        if (icon.exists())
            Glide.with(mContext).load(icon).into(Dataholder.ivAds);
        else
            Glide.with(mContext).load(data.getAppIcon()).into(Dataholder.ivAds);
    }


    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return adsList == null ? 0 : adsList.size();
    }


    private class DataViewHolder extends RecyclerView.ViewHolder
    {
        ImageView ivAds;
        TextView txtAppName;
        TextView tvAppDesc;

        /**
         * View ids come from the custom_ads_item layout inflated in onCreateViewHolder.
         */
        DataViewHolder(View itemView)
        {
            super(itemView);
            ivAds = itemView.findViewById(R.id.ivAds);
            txtAppName = itemView.findViewById(R.id.txtAppName);
            tvAppDesc = itemView.findViewById(R.id.tvAppDesc);
        }
    }

}
