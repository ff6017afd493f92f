/*
 * Binds a list of SearchShoeData to rows that show name, style code, stock, color and size, using
 * a progress-wheel row for any null entry. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. A tap on a shoe row turns its
 * quantity text into an int and hands it, with the product's third barcode field, to the caller's
 * MyClickListner.
 */
package com.example.hakunamatata.shoesticket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.model.SearchShoeData;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

public class SearchShoeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list object, not a copy, so rows appended by the caller are counted by
     * getItemCount.
     */
    List<SearchShoeData> searchShoeDataList;
    Context context;
    private static final String TAG = "SearchShoeAdapter";
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    MyClickListner myClickListner;

    /**
     * Called on a row tap with the parsed stock count and Prod_barcode2 of that row.
     */
    public interface MyClickListner {
        void onClick(int quantity, String productBarcode);
    }

    public SearchShoeAdapter(Context context, List<SearchShoeData> searchShoeDataList, MyClickListner myClickListner) {

        this.searchShoeDataList = searchShoeDataList;
        this.context = context;
        this.myClickListner = myClickListner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_searchshoe, parent, false);
            holder = new MyViewHolder(inflatedView);
        } else if (viewType == VIEW_TYPE_LOADING) {

            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_wheel, parent, false);
            holder = new LoadingViewHolder(inflatedView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {

            MyViewHolder myViewHolder = (MyViewHolder) holder;
            final SearchShoeData searchShoeData = searchShoeDataList.get(position);

            myViewHolder.tv_shoename.setText(searchShoeData.getShoeName());
            // The style-name view is filled with the style code.
            myViewHolder.tv_stylename.setText(searchShoeData.getStyleCode());
            // Html.fromHtml renders the label in bold green and the value in bold grey.
            myViewHolder.tv_quantity.setText((Html.fromHtml("<font color=#38b449><b>" + "Stock available : " + "</b></font> <font color=#9b9a9a><b>" + searchShoeData.getQuantity() + "</b></font>")));
            myViewHolder.tv_color.setText("Color code : " + searchShoeData.getColorCode());
            myViewHolder.tv_size.setText((Html.fromHtml("<font color=#38b449><b>" + "Size : " + "</b></font> <font color=#9b9a9a><b>" + searchShoeData.getSize() + "</b></font>")));
            Log.d(TAG, "onBindViewHolder: QUANTITYs : " + searchShoeData.getQuantity());

            myViewHolder.row_relativelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A decimal quantity such as "5.0" counts its whole units; one that is no
                    // number at all, such as "" or "null", counts as no stock.
                    int quantity;
                    try {
                        quantity = (int) Double.parseDouble(searchShoeData.getQuantity());
                    } catch (NumberFormatException e) {
                        quantity = 0;
                    }
                    // Prod_barcode2 is the barcode handed on, not Prod_barcode.
                    myClickListner.onClick(quantity, searchShoeData.getProd_barcode2());
                }
            });
        }

        else if (holder instanceof LoadingViewHolder) /*Show the progress wheel for the loading row*/ {

            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressWheel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Loading placeholders count as rows too, since they are null entries in the same list.
        return searchShoeDataList.size();
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public CircularProgressView progressWheel;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressWheel = itemView.findViewById(R.id.progress_view);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry marks a loading placeholder; for example, a list of two shoes and a null
        // gives types 0, 0, 1.
        return searchShoeDataList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_color, tv_size, tv_quantity, tv_stylename, tv_shoename;
        RelativeLayout row_relativelayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            tv_stylename = itemView.findViewById(R.id.tv_stylename);
            tv_shoename = itemView.findViewById(R.id.tv_shoename);
            tv_color = itemView.findViewById(R.id.tv_color);
            tv_size = itemView.findViewById(R.id.tv_size);
            row_relativelayout = itemView.findViewById(R.id.row_relativelayout);
        }
    }
}
