/*
 * Lists car entry rows, starting with one and growing to at most three. Each row offers make,
 * model, state and year fields, a photo button and three thumbnail slots filled from crop results.
 * The row count lives in mNum and grows by one each time the add button on the last row is tapped.
 * Each ViewHolder registers its own ON_CROP callback with CallbackManager when it is created and
 * again when its photo button is tapped, so crop results go to whichever holder registered last
 * and fill its slots in order.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.Photo;

import java.util.ArrayList;
import java.util.List;

public class CarDetailsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    /**
     * Row count returned by getItemCount; starts at 1.
     */
    private int mNum;
    private Activity aty;
    private CarDetalsFrg frg;
    private List<Photo> photos = new ArrayList<>();
    private CarPhotosPickAdapter carPickAdapter;

    public CarDetailsAdapter(CarDetalsFrg frg, Activity aty, Context context) {
        this.context = context;
        mNum = 1;
        this.aty = aty;
        this.frg = frg;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_car_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with mNum 1, row 0 shows the add button; tapping it makes mNum 2, so row 0
        // hides it and row 1 shows it; tapping that makes mNum 3, and row 2 never shows one, so
        // three rows is the most.
        if (position == 0 || position == 1) {
            ((ViewHolder) holder).mLladdCar.setVisibility(position == mNum - 1 ? View.VISIBLE : View.GONE);
            ((ViewHolder) holder).mLladdCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewHolder) holder).mLladdCar.setVisibility(View.GONE);
                    // The count grows before notifyDataSetChanged so the rebind sees the new last
                    // row and moves the add button there.
                    mNum++;
                    notifyDataSetChanged();
                }
            });
        } else if (position == 2) {
            ((ViewHolder) holder).mLladdCar.setVisibility(View.GONE);
        }

        ((ViewHolder) holder).mLlMake.setOnClickListener(this);
        ((ViewHolder) holder).mLlModel.setOnClickListener(this);
        ((ViewHolder) holder).mLlState.setOnClickListener(this);
        ((ViewHolder) holder).mLlYear.setOnClickListener(this);
        ((ViewHolder) holder).mIvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ON_CROP holds one callback, so the tapped row takes it and the next crop fills
                // this row.
                CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, ((ViewHolder) holder).onCrop);
                // After registering, the tap goes on to the adapter's own click handler, the same
                // one used by the four field rows.
                CarDetailsAdapter.this.onClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNum;
    }

    @Override
    public void onClick(View v) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLladdCar;
        LinearLayout mLlMake;
        LinearLayout mLlModel;
        LinearLayout mLlState;
        LinearLayout mLlYear;
        ImageView mIvPhoto;
        ImageView mIvCarOne;
        ImageView mIvCarTwo;
        ImageView mIvCarThree;
        RelativeLayout mRlCarOne;
        RelativeLayout mRlCarTwo;
        RelativeLayout mRlCarThree;
        /**
         * Counts crop results received by this holder; from the fourth on it still increments but
         * no slot changes.
         */
        int num = 0;
        /**
         * Kept in a field so the photo tap can register this same callback again.
         */
        IGlobalCallback<Uri> onCrop;

        public ViewHolder(View itemView) {
            super(itemView);
            mLladdCar = itemView.findViewById(R.id.ll_add_car);
            mLlMake = itemView.findViewById(R.id.ll_make);
            mLlModel = itemView.findViewById(R.id.ll_modle);
            mLlState = itemView.findViewById(R.id.ll_state);
            mLlYear = itemView.findViewById(R.id.ll_year);
            mIvPhoto = itemView.findViewById(R.id.iv_photo);
            mIvCarOne = itemView.findViewById(R.id.iv_car_one);
            mIvCarTwo = itemView.findViewById(R.id.iv_car_two);
            mIvCarThree = itemView.findViewById(R.id.iv_car_three);
            mRlCarOne = itemView.findViewById(R.id.rl_car_one);
            mRlCarTwo = itemView.findViewById(R.id.rl_car_two);
            mRlCarThree = itemView.findViewById(R.id.rl_car_three);
            // Every holder registers its own ON_CROP callback, the last one registered gets the
            // crops, and num is this row's own, so each crop result fills the next of its three
            // slots.
            CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, onCrop = new IGlobalCallback<Uri>() {
                @Override
                public void executeCallback(@NonNull Uri uri) {
                    // The Uri is turned into a file path before Glide loads it into the next free
                    // slot.
                    String path = FileUtil.getRealFilePath(context, uri);
                    num++;
                    if (num == 1) {
                        mRlCarOne.setVisibility(View.VISIBLE);
                        Glide.with(context).load(path).into(mIvCarOne);
                    } else if (num == 2) {
                        mRlCarTwo.setVisibility(View.VISIBLE);
                        Glide.with(context).load(path).into(mIvCarTwo);
                    } else if (num == 3) {
                        mRlCarThree.setVisibility(View.VISIBLE);
                        Glide.with(context).load(path).into(mIvCarThree);
                    }
                }
            });
        }
    }
}
