/*
 * Supplies spinner rows, each pairing a country label with its flag drawable. The label and
 * drawable come from two parallel arrays indexed by position, and every getView call inflates a
 * new spinlayout row. getItem returns null and getItemId returns 0 for every position, so only the
 * rendered rows carry any data.
 */
package com.cybemex.supervpnfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class spinnerAdapter extends BaseAdapter {


    Context context;

    public spinnerAdapter(Context context) {
        this.context = context;

    }

    /**
     * Both arrays must keep the same length and order, because getCount uses country.length and
     * getView indexes both arrays by the same position.
     */
    String[] country = {"USA", "INDIA", "GERMANY", "CANADA", "NEATHERLAND", "SINGAPORE", "UNITED KINGDOM", "JAPAN"};
    int[] flag = {R.drawable.united, R.drawable.india, R.drawable.germany, R.drawable.canada, R.drawable.neatherland,
                  R.drawable.singapore, R.drawable.uk, R.drawable.japan};

    @Override
    public int getCount() {
        return country.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

       // Ignores the recycled view passed in and inflates a fresh row each time.
       view = LayoutInflater.from(context).inflate(R.layout.spinlayout,null);

        ImageView imageView= view.findViewById(R.id.flag);
        TextView textView= view.findViewById(R.id.servername);

        imageView.setImageDrawable(view.getResources().getDrawable(flag[position]));
        textView.setText(country[position]);

        return view;
    }
}
