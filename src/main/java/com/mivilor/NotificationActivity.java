/*
 * Shows a list of messages fetched from the server. initComponent checks connectivity and, if
 * online, starts GetNotification. Its background step downloads the JSON, parses it into listNoti
 * and returns the result word. onPostExecute then binds the list to an ItemListAdapter or shows a
 * "No message available" note, and shows a network toast for any other outcome. finish adds a
 * slide-out transition, so both the nav arrow and the back key leave with the same animation.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.adapter.ItemListAdapter;
import com.mivilor.utility.ConnectionDetector;
import com.mivilor.utility.ProgressHUD;
import com.mivilor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity implements View.OnClickListener
{

	private ConnectionDetector cd;
	private Context appContext;
	/**
	 * Filled on the background thread and read in onPostExecute. AsyncTask orders these two steps,
	 * so no extra locking is used.
	 */
	private ArrayList<JSONObject> listNoti;
	private ItemListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
		setContentView(R.layout.activity_notification);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
		
		appContext = NotificationActivity.this;
		initComponent();
	}
	
	private void initComponent() {
		cd = new ConnectionDetector(appContext);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtHeadingNav)).setText(R.string.str_krishna);
		Utility.blink((TextView) findViewById(R.id.txtHeadingNav));
		
		listNoti=new ArrayList<JSONObject>();
		if(cd.isConnectingToInternet())
		{
			new GetNotification().execute();
		}else
		{
			Toast.makeText(appContext,R.string.str_chk_network,Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgvwNavLeft) 
		{
			finish();
		}
	}
	
	public class GetNotification extends AsyncTask<String, Void, String> {

		private ProgressHUD progress;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Cancelling the progress dialog cancels the task. A cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so neither a list nor a toast appears.
			progress = ProgressHUD.show(appContext, "Please wait", true,false, new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface arg0) 
				{
					GetNotification.this.cancel(true);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String response=Utility.findJSONFromUrl("http://admin.mantra-api.example/dhanlabh_api/dhanlabh_api.php?method=GetMessage");
			// The possible returns are "successfully" with listNoti filled, "failed", or null.
			// Null covers no response, bad JSON, and any other result word.
			if (response!= null) 
			{
				try 
				{
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					if (result.equals("successfully")) 
					{
						JSONArray jarrMessages = jsonObject.getJSONArray("msg_info");
						// The list is cleared only when new messages arrived. A success with an
						// empty array keeps whatever listNoti already held and still returns
						// success.
						if(jarrMessages!=null && jarrMessages.length()>0)
						{
							listNoti.clear();
							for(int i=0;i<jarrMessages.length();i++)
							{
								listNoti.add(jarrMessages.getJSONObject(i));
							}
						}
						return result;
					} else if (result.equals("failed")) 
					{
						return result;
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			System.out.println("result is "+result);
			if(progress.isShowing())
			progress.dismiss();
			if(result==null)
				Toast.makeText(appContext,R.string.str_chk_network,Toast.LENGTH_SHORT).show();
			else if(result.equals("successfully"))
			{
				// The adapter is created only here, after the data is already in listNoti.
				adapter=new ItemListAdapter(appContext, 2, listNoti);
				((ListView)findViewById(R.id.lstvw_Noti)).setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else if(result.equals("failed"))
			{
				((TextView)findViewById(R.id.txtNolist_Noti)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtNolist_Noti)).setText("No message available");
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		finish();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
	}
}
