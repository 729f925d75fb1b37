/*
 * Shows a list of route-trip entries as ListView rows, each with an icon, a labelled route number,
 * a fixed interval text and, in stop mode, a distance. The constructor fixes the display mode and
 * gets the inflater from the context. getView reuses recycled rows through a ViewHolder stored in
 * the view's tag, so the findViewById lookups run only when a row is first inflated.
 */
package ru.dorberio.allosetia.map.mapBox.Extended.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.mapBox.Extended.BuildRouteTrip;
import ru.dorberio.allosetia.map.mapBox.Extended.Transport;

public class AdapterTransportListView extends BaseAdapter{
    Context context;
    List<BuildRouteTrip.TransportRoutTrip> listTransRout;
    LayoutInflater layoutInflater;
    /**
     * Mode constants passed to the constructor; only TRANSPORT_STOP lets a row show its distance.
     */
    public interface State{
        int TRANSPORT_STOP =  0;
        int ALL_TRANSPORT = 1;
    }

    int stateAdapter = State.ALL_TRANSPORT;

    public AdapterTransportListView(Context context, List<BuildRouteTrip.TransportRoutTrip> listTransRout, int stateAdapter){
        this.stateAdapter = stateAdapter;
        this.context = context;
        this.listTransRout = listTransRout;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listTransRout.size();
    }

    @Override
    public BuildRouteTrip.TransportRoutTrip getItem(int position) {
        return listTransRout.get(position);
    }

    /**
     * Gives callers the Transport behind a row without going through the trip wrapper.
     */
    public  Transport getTransport(int position){
        return getItem(position).getTransport();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list contents shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vh;

        if(view == null){
            view = layoutInflater.inflate(R.layout.content_row_transport_listview, null, false);
            vh = new ViewHolder();
            vh.imageView =        (ImageView)view.findViewById(R.id.imageView);
            vh.textViewNameTransport =  (TextView)view.findViewById(R.id.textViewNameTransport);
            vh.textViewTime =     (TextView)view.findViewById(R.id.textViewTime);
            vh.textViewDistance = (TextView)view.findViewById(R.id.textViewDistance);
            // The holder's position is set only at inflation; the recycled-row branch does not
            // update it, so it can differ from the row's current position.
            vh.position = position;
            view.setTag(vh);
        }else{
            vh = (ViewHolder)view.getTag();
        }

        Transport tr = getItem(position).getTransport();
        // Any type other than "taxi" (compared ignoring case) gets the tram icon, tram label and
        // the 20-30 minute text; "taxi" gets the bus icon, the marshrutka label and the 15-20
        // minute text.
        if (!tr.getType().equalsIgnoreCase("taxi")) {
            vh.imageView.setBackground(context.getResources().getDrawable(R.mipmap.ic_ic_tramvay));
            vh.textViewNameTransport.setText(context.getString(R.string.tramvay)+" # "+tr.getNumber());
            vh.textViewTime.setText("Каждые 20-30 мин.");
        }else{
            vh.imageView.setBackground(context.getResources().getDrawable(R.mipmap.ic_buses_mipmap));
            vh.textViewNameTransport.setText(context.getString(R.string.marshrutka)+" # "+tr.getNumber());
            vh.textViewTime.setText("Каждые 15-20 мин.");
        }

        // A distance of -1 is mapped to 0 so it fails the > 0 test; e.g. 350 in TRANSPORT_STOP
        // mode shows 350 m, while -1, 0 or ALL_TRANSPORT mode clear the text, which recycled rows
        // need so they drop an earlier row's value.
        int distance = (getItem(position).getTransport().getDistance()==-1) ? 0: getItem(position).getTransport().getDistance();
        if(distance > 0 && stateAdapter == State.TRANSPORT_STOP){
            vh.textViewDistance.setText("Расстояние до: "+distance+" м.");
        } else{
            vh.textViewDistance.setText("");
        }

        return view;
    }

    static class ViewHolder{
        int position;
        ImageView imageView;
        TextView textViewNameTransport;
        TextView textViewTime;
        TextView textViewDistance;
    }
}
