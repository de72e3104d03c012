/*
 * Sets "APP_LOGIN" to true in preferences, plays the default notification sound and loads the
 * available packages from the server. GetPackage parses the JSON into PackagePojo objects in
 * alPackage. On success it shows them in a horizontal RecyclerView through PackageAdapter, which
 * receives this activity as its click listener. A coupon link opens a text dialog with masked
 * input, and the entered code is handed to PackageAdapter's ApplyCoupon task. Every failure path
 * ends in the same network toast.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.adapter.PackageAdapter;
import com.mivilor.pojo.PackagePojo;
import com.mivilor.utility.ConnectionDetector;
import com.mivilor.utility.OTTItemClickListener;
import com.mivilor.utility.ProgressHUD;
import com.mivilor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends Activity implements OTTItemClickListener
{

    private Context appContext;
    private ConnectionDetector cd;
    /**
     * GetPackage only appends to this list and runs once per onCreate. The same list object goes
     * to the displayed adapter and to the adapter built in processCoupon.
     */
    private ArrayList<PackagePojo>alPackage;
    private RecyclerView rvPackages;
    private TextView tvCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setContentView(R.layout.activity_package);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        appContext = PackageActivity.this;
        initComponent();
    }
    public void sound()
    {
        try 
        {
            // Any failure while resolving or playing the sound is printed and ignored, so setup
            // continues without it.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    private void initComponent()
    {
        // This is written before any network call, so the flag is set even when the package fetch
        // later fails.
        Utility.setSharedPreferenceBoolean(appContext, "APP_LOGIN", true);
        TextView txtHeadingNav=(TextView) findViewById(R.id.txtHeadingNav);
        txtHeadingNav.setText(R.string.str_krishna);
        Utility.blink(txtHeadingNav);
        sound();
        rvPackages=(RecyclerView)findViewById(R.id.rv_packages);
        tvCoupon=(TextView)findViewById(R.id.tv_package_coupon);
        alPackage=new ArrayList<>();
        cd= new ConnectionDetector(appContext);
        // When offline, only the toast shows and rvPackages never gets an adapter.
        if(cd.isConnectingToInternet())
            new GetPackage().execute();
        else Toast.makeText(appContext,R.string.str_chk_network,Toast.LENGTH_SHORT).show();
        tvCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processCoupon();
            }
        });

    }
    private void processCoupon()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Coupon Code");

        final EditText edtCoupon = new EditText(this);
        // The password variation masks the typed coupon code.
        edtCoupon.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        builder.setView(edtCoupon);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A new PackageAdapter over the current list is built to reach its inner
                // ApplyCoupon task. The entered text is passed as-is, even when empty, with null
                // as the second argument.
                new PackageAdapter(PackageActivity.this, PackageActivity.this, alPackage)
                        .new ApplyCoupon(edtCoupon.getText().toString(), null).execute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void finish()
    {
        super.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    public class GetPackage extends AsyncTask<String, Void, String>
    {

        private ProgressHUD progress;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress= ProgressHUD.show(appContext, "Please wait", true,false, new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    GetPackage.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params)
        {
            String response=Utility.findJSONFromUrl("http://admin.mantra-api.example/dhanlabh_api/dhanlabh_api.php?method=GetPackages");
            if(response!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String result=jsonObject.getString("result");
                    if(result.equals("successfully"))
                    {
                        // optJSONArray gives null when "packages" is missing. In that case no
                        // items are added but success is still returned, so the row shows empty.
                        // For missing fields, optLong falls back to 0 and optString to "".
                        JSONArray jarrPackages = jsonObject.optJSONArray("packages");
                        if(jarrPackages!=null && jarrPackages.length()>0)
                        {

                            for(int i=0;i<jarrPackages.length();i++)
                            {
                                JSONObject jobjPackage=jarrPackages.getJSONObject(i);
                                PackagePojo packagePojo=new PackagePojo();
                                packagePojo.setId(jobjPackage.optLong("id"));
                                packagePojo.setPackageName(jobjPackage.optString("package_name"));
                                packagePojo.setAmount(jobjPackage.optString("amount"));
                                alPackage.add(packagePojo);
                            }
                        }
                        return result;
                    }
                    else if(result.equals("failed"))
                    {
                        return result;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached for a result other than "successfully" or "failed", or after a
            // JSONException. It returns the raw response text, or null when nothing came back.
            return response;

        }
        @Override
        protected void onPostExecute(String result)
        {
            System.out.println("result is "+result);
            try
            {
                // Any exception while dismissing is printed, so the result handling below still
                // runs.
                if(progress.isShowing()) progress.dismiss();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Only "successfully" binds the list. Null, "failed" and any raw response all lead to
            // the network toast.
            if(result==null)
                Toast.makeText(appContext,R.string.str_chk_network,Toast.LENGTH_SHORT).show();
            else if(result.equals("successfully"))
            {
                PackageAdapter packageAdapter=new PackageAdapter(PackageActivity.this,PackageActivity.this,alPackage);
                LinearLayoutManager llmPackages=new LinearLayoutManager(appContext);
                // Horizontal orientation lays the packages side by side in one scrolling row.
                llmPackages.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvPackages.setLayoutManager(llmPackages);
                rvPackages.setItemAnimator(new DefaultItemAnimator());
                rvPackages.setAdapter(packageAdapter);
            }
            else
                Toast.makeText(appContext,R.string.str_chk_network,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(Object object)
    {
    }
}
