/*
 * Shows saved cities as grid cells by splitting each entry string into place, key, icon code and
 * temperature. Each cell is built from a recycled view holder and gets its own
 * DeleteClickListener. That listener removes the entry from this adapter's list, clears the key
 * from preferences and calls notifyDataSetChanged so the grid rebinds. The entry keyed "current"
 * shows a locate icon and cannot be deleted.
 */
package com.jaldafen.weather.forecast.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.weather.forecast.widget.R;
import com.jaldafen.weather.forecast.widget.utils.WeatherResources;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.util.List;

/**
 * Grid adapter over city entries. Each item is a String "place-key-iconCode-temperature" split on
 * a "-" that does not follow another, so a negative temperature keeps its minus sign.
 */
public class CityGridAdapter extends BaseAdapter {
    Context context;

    /**
     * Holds the caller's list, not a copy, so DeleteClickListener's removals also change the
     * caller's list.
     */
    List cities;

    public CityGridAdapter(Context context , List cities){
        this.context = context;
        this.cities = cities;
    }
    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        String [] splits;
        String key;
        // The first bind of a cell inflates it and stores its views in a holder tag; later binds
        // reuse that holder.
        if(convertView==null){
            holder= new GridViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item,null);
            holder.weatherIcon = (ImageView) convertView.findViewById(R.id.wea_icon);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.tempText = (TextView) convertView.findViewById(R.id.cur_temp);
            holder.placeText = (TextView) convertView.findViewById(R.id.place);
            holder.locateIcon = (ImageView) convertView.findViewById(R.id.locate);
            convertView.setTag(holder);
        }else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // item format: place-key-iconCode-temperature
        splits = ((String)cities.get(position)).split(WeatherUtils.FIELD_SEPARATOR);
        key= splits[1];

        holder.tempText.setText(splits[3] + "°");
        holder.placeText.setText(splits[0]);
        holder.weatherIcon.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(splits[2])));
        if(key.equals("current"))
            holder.locateIcon.setVisibility(View.VISIBLE);
        else
            holder.locateIcon.setVisibility(View.GONE);

        // A new listener is made on every bind, so it always holds the key and position of the
        // latest bind.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this ,key,position));
        return convertView;
    }
    class GridViewHolder{
        ImageView weatherIcon,deleteButton,locateIcon;
        TextView placeText,tempText;
    }
}
