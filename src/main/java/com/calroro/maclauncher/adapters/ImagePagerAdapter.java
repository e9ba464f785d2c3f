/*
 * Feeds a ViewPager with one zoomable page per image path. Each page inflates viewpager_item, and
 * Glide decodes the path to a Bitmap that is handed to a SubsamplingScaleImageView. The inflated
 * page view is itself the key object returned by instantiateItem, which is why isViewFromObject
 * compares identities and destroyItem removes that same view. Both cast it to RelativeLayout, so
 * the layout root must be one.
 */
package com.calroro.maclauncher.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    private final ArrayList<String> image_paths;

    public ImagePagerAdapter(Context context, ArrayList<String> image_paths) {
        this.context = context;
        this.image_paths = image_paths;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

        final SubsamplingScaleImageView imageView = itemView.findViewById(R.id.iv_image);

        // The load is asynchronous; the bitmap is set only when Glide delivers it, after the page
        // has already been added to the pager.
        Glide.with(context).asBitmap().load(image_paths.get(position)).into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImage(ImageSource.bitmap(resource));
            }

            // Nothing is reset here, so the image view keeps the last bitmap it was given.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove viewpager_item.xml from ViewPager
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

    @Override
    public int getCount() {
        // One page per path, read from the list at each call rather than cached.
        return image_paths.size();
    }

}
