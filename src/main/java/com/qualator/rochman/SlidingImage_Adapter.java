/*
 * Feeds a ViewPager one image page per URL. instantiateItem inflates a page, starts an
 * asynchronous Picasso load into it and adds it to the container. The page view itself serves as
 * the key that isViewFromObject and destroyItem match.
 */
package com.qualator.rochman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page per image URL, each loaded with Picasso into a full-page image. The list is kept, not
 * copied.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    private List<String> imageUrls;
    private LayoutInflater inflater;
    private Context context;

    public SlidingImage_Adapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.item_slider_image, view, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_slider);

        // fit() waits until the ImageView has been measured and resizes the image to its bounds;
        // centerCrop() then fills those bounds, cropping any overflow.
        Picasso.with(context).load(imageUrls.get(position)).fit().centerCrop().into(imageView);

        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // True only for the view that instantiateItem returned, since that view is the page's key.
        return view.equals(object);
    }
}
