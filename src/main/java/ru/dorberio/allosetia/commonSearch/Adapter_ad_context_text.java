/*
 * Renders each context text ad as a list row showing its title, description, address and
 * organization name, and wires two actions onto the row. Tapping the row opens
 * OrganizationActivity for the ad's organization. Tapping the phone button asks
 * PermissionDataStorage for the call permission and, when it is granted, logs a phone_call
 * analytics event and starts a direct call. Both listeners read the row's item from the shared
 * list using the position captured when the row was built.
 */
package ru.dorberio.allosetia.commonSearch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import ru.dorberio.allosetia.OrganizationActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.RequestPermission.PermissionDataStorage;
import ru.dorberio.allosetia.commonSearch.Pojo.Item_ad_context_text;
import ru.dorberio.allosetia.dependencies.GoogleAnalytic;

public class Adapter_ad_context_text extends ArrayAdapter<Item_ad_context_text> {


    /**
     * The same list the ArrayAdapter holds; getView and both click listeners read items from it by
     * position.
     */
    public List<Item_ad_context_text> list;
    public LayoutInflater layoutInflater;
    public Context context;
    /**
     * Used to start the organization screen and the call, and handed to PermissionDataStorage and
     * GoogleAnalytic.
     */
    public Activity activity;



    public Adapter_ad_context_text(Context context, int textViewResourceId, List<Item_ad_context_text> objects, Activity activity) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.list = objects;
        this.activity = activity;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Each call inflates a fresh row and ignores convertView, so the listeners set below
        // belong only to this position.
        View view = layoutInflater.inflate(R.layout.cell_context_txt, parent, false);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Long org_id = new Long(list.get(position).getOrg_id());

                Intent intent;
                intent = new Intent(context, OrganizationActivity.class);
                // The id travels under org_id, and setLabel carries the text banner label with it.
                intent.putExtra("org_id", org_id);
                intent.putExtra("setLabel", "from text banner");
                activity.startActivity(intent);
            }
        });

        TextView      tv_title = (TextView)   view.findViewById(R.id.tv_title);
        TextView      tv_description = (TextView)   view.findViewById(R.id.tv_description);
        TextView      tv_address = (TextView)   view.findViewById(R.id.tv_address);
        TextView      tv_name_org = (TextView)   view.findViewById(R.id.tv_name_org);
        ImageButton   imageButton_tel = (ImageButton) view.findViewById(R.id.imageButton_tel);


        tv_title.setText(list.get(position).getTitle());
        tv_description.setText(list.get(position).getDescription());
        tv_address.setText(list.get(position).getAddress());
        tv_name_org.setText(list.get(position).getName_org());



        imageButton_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDataStorage PermissionDataStorage = new PermissionDataStorage(activity);

                // The call goes ahead only when go_permission returns true for CALL_PHONE;
                // otherwise this tap does nothing further.
                if ( PermissionDataStorage.go_permission( Manifest.permission.CALL_PHONE, 0) ) {

                    try {
                        String tel = list.get(position).tel;
                        GoogleAnalytic googleAnalytic = new GoogleAnalytic(activity, context);
                        // The analytics label is the org id, organization name and phone joined by
                        // single spaces, and it is sent before the call starts.
                        googleAnalytic.sendTracker("phone_call", list.get(position).getOrg_id() + " " + list.get(position).getName_org() + " " + tel, "from text banner");

                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL dials at once instead of opening the dialer, which is why
                        // CALL_PHONE is checked; a SecurityException from startActivity is printed
                        // and swallowed.
                        intent.setData(Uri.parse("tel:" + tel));
                        activity.startActivity(intent);

                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        });



      
        return view;
    }





}
