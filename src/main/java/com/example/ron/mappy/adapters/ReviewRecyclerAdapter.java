/*
 * Shows place reviews in a RecyclerView and reports taps back to a listener. setItems swaps in a
 * whole new list and redraws every row. Each created row's root view uses the adapter as its click
 * listener, and binding stores that row's Review as the view's tag. That tag lets onClick recover
 * the tapped review without tracking positions. Reviewer photos load through Picasso, cropped to a
 * circle.
 */
package com.example.ron.mappy.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ron.mappy.R;
import com.example.ron.mappy.models.Review;
import com.example.ron.mappy.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ReviewRecyclerAdapter extends RecyclerView.Adapter<ReviewRecyclerAdapter.MyViewHolder> implements View.OnClickListener {
    private List<Review> items;
    private OnReviewClickListener onReviewClickListener;

    public ReviewRecyclerAdapter(OnReviewClickListener onReviewClickListener) {
        this.onReviewClickListener = onReviewClickListener;
        // Starts with an empty list so getItemCount works before setItems is called.
        items = new ArrayList<>();
    }

    /**
     * The list is kept by reference, and notifyDataSetChanged rebinds all rows rather than working
     * out which items changed.
     */
    public void setItems(List<Review> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_review, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // The listener is attached once per created holder; the Review it reports comes from the
        // tag set on each bind.
        viewHolder.rootView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Context context = holder.rootView.getContext();
        Review review = items.get(position);
        holder.rootView.setTag(review);
        holder.titleTV.setText(review.getAuthorName());
        holder.contentTV.setText(review.getText());
        holder.ratingBar.setRating((float) review.getRating());
        // Prepends an http: scheme to the stored photo URL; the string is built before the null
        // check but used only when the URL is present.
        String myUrl = "http:" + review.getProfilePhotoUrl();
        if (review.getProfilePhotoUrl() != null) {
            Picasso.with(context)
                    .load(myUrl)
                    .resize(50, 50)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_account_circle_white_48dp)
                    .into(holder.reviewerIV);
        } else {
            // A recycled row must not keep the previous reviewer's photo.
            Picasso.with(context).cancelRequest(holder.reviewerIV);
            holder.reviewerIV.setImageResource(R.drawable.ic_account_circle_white_48dp);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Checking the tag type skips views that have no tag or carry some other object.
        if (v.getTag() instanceof Review) {
            Review review = (Review) v.getTag();
            onReviewClickListener.onReviewClick(review);
        }
    }

    public interface OnReviewClickListener {
        void onReviewClick(Review review);
    }

    /**
     * Caches the row's subviews once per holder so binding does not search the layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleTV;
        TextView contentTV;
        RatingBar ratingBar;
        ImageView reviewerIV;

        public MyViewHolder(View view) {
            super(view);
            rootView = view;
            titleTV = view.findViewById(R.id.reviewTitleTV);
            contentTV = view.findViewById(R.id.reviewContentTV);
            ratingBar = view.findViewById(R.id.reviewListRatingBar);
            reviewerIV = view.findViewById(R.id.reviewerIV);
        }
    }
}
