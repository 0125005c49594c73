/*
 * Shows city and country text in a list, using a holder that is cached on each recycled row. Each
 * entry is split on every "-": field 0 is the city and field 2 is the country, and field 1 is not
 * shown.
 */
package com.jaldafen.weather.forecast.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldafen.weather.forecast.widget.R;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

    private Context context;
    private List cities;
    public CityListAdapter(Context context, List cities){
        this.context=context;
        this.cities=cities;
    }
    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ListViewHolder holder;
        String []splits;
        String city,country;
        if(convertView==null)
        {
            holder = new ListViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.list_item,null);
            holder.cityText=(TextView) convertView.findViewById(R.id.city);
            holder.countryText=(TextView) convertView.findViewById(R.id.country);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ListViewHolder) convertView.getTag();
        }

        // A plain "-" split has no minus-sign rule, so fields must not contain "-". For example
        // "Oslo-123-Norway" gives city Oslo and country Norway.
        splits=((String)cities.get(position)).split("-");
        country=splits[2];
        city=splits[0];


        holder.cityText.setText(city);
        holder.countryText.setText(country);
        return convertView;
    }
    class ListViewHolder{
        TextView cityText,countryText;
    }
}
