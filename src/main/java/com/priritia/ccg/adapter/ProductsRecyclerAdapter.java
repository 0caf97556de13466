/*
 * Creates a fixed nine-cell product list whose image and title are sized to a third of the screen
 * width minus 90dp. Nothing is bound, so each cell shows only its layout defaults.
 */
package com.priritia.ccg.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.priritia.ccg.R;

public class ProductsRecyclerAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.product_list_item, null);
        // Width is (screen width − 90dp) / 3, e.g. a 1080px screen at density 3 gives (1080 − 270)
        // / 3 = 270px.
        int thirdWidth = (int) (parent.getContext().getResources().getDisplayMetrics().widthPixels- parent.getContext().getResources().getDisplayMetrics().density*90)/3;
        view.findViewById(R.id.prod_img).getLayoutParams().width = thirdWidth;
        view.findViewById(R.id.prod_title).getLayoutParams().width = thirdWidth;
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count is constant and does not depend on any data.
        return 9;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    private class ProductViewHolder extends RecyclerView.ViewHolder{

        public ProductViewHolder(View root) {
            super(root);
        }
    }
}
