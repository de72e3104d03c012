/*
 * Binds a list of JSON objects to list rows, with the mode number requestFor choosing both the row
 * layout and the fields shown. Mode 1 shows only the HTML-decoded "title". Mode 2 shows "message"
 * plus "sch_date" and "sch_time", each with a label in front. The same number is also passed to
 * ArrayAdapter as its resource argument.
 */
package com.mivilor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivilor.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemListAdapter extends ArrayAdapter<JSONObject> {
	
	private LayoutInflater inflater;
	private ArrayList<JSONObject> jsonList;
	private Context appContext;
	private View holder;
	/**
	 * Mode selector: 1 for single-title rows, 2 for notification rows with a date and time; it is
	 * fixed for the adapter's lifetime.
	 */
	private int requestFor;

	public ItemListAdapter(Context context, int requestFor, ArrayList<JSONObject> jsonList) {
		super(context,requestFor,jsonList);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.jsonList = jsonList;
		this.appContext = context;
		this.requestFor = requestFor;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A recycled row from the list is reused as is, so a layout is inflated only when the list
		// passes null.
		holder = contentView;

		if(holder == null) {
			switch (requestFor) {
			case 1:
				holder = inflater.inflate(R.layout.data_jap_adapter, null);
				break;
			case 2:
				holder = inflater.inflate(R.layout.data_noti_adapter, null);
				break;

			default:
				break;
			}
		}
		// A missing key makes getString throw JSONException, which is only printed, so the row is
		// still returned.
		try {
			switch (requestFor) {
			case 1:
				TextView txtTitle = (TextView) holder.findViewById(R.id.txtDetail_adapter);
				txtTitle.setText(Html.fromHtml(jsonList.get(position).getString("title")));
				break;
			case 2:
				TextView txtNotification = (TextView) holder.findViewById(R.id.txtDetail_adapter);
				txtNotification.setText(Html.fromHtml(jsonList.get(position).getString("message")));
				TextView txtDate = (TextView) holder.findViewById(R.id.txtDateAdapter);
				// The label is joined to the decoded text, so a sch_date of "12-05" shows as "Date
				// 12-05".
				txtDate.setText("Date "+Html.fromHtml(jsonList.get(position).getString("sch_date")));
				TextView txtTime = (TextView) holder.findViewById(R.id.txtTimeAdapter);
				txtTime.setText("Time "+Html.fromHtml(jsonList.get(position).getString("sch_time")));			
				break;

			default:
				break;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return holder;
	}
}
