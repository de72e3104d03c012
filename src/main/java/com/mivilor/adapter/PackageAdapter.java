/*
 * Lists purchasable packages in a RecyclerView, each row showing a name, a rupee price, a buy
 * button and an apply-coupon link. Buy passes the chosen PackagePojo to BillingActivity as the
 * "data" extra and closes the host activity. Apply-coupon opens a masked text dialog, and its OK
 * button starts ApplyCoupon. ApplyCoupon shows a ProgressHUD, then checks the code through
 * Utility.findJSONFromUrl on a background thread. The server's "result" decides the outcome:
 * "successfully" stores is_subscribe as true and opens HomeActivity, and any other response shows
 * a toast.
 */
package com.mivilor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.BillingActivity;
import com.mivilor.HomeActivity;
import com.mivilor.R;
import com.mivilor.pojo.PackagePojo;
import com.mivilor.utility.OTTItemClickListener;
import com.mivilor.utility.ProgressHUD;
import com.mivilor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPackageName, tvPackageAmount, tvPackageApplyCoupon;
        public Button btnPackageBuy;

        public MyViewHolder(View view) {
            super(view);
            tvPackageName = (TextView) view.findViewById(R.id.tv_package_name);
            tvPackageAmount = (TextView) view.findViewById(R.id.tv_package_price);
            tvPackageApplyCoupon = (TextView) view.findViewById(R.id.tv_apply_coupon);
            btnPackageBuy = (Button) view.findViewById(R.id.btn_buy);
        }
    }

    private final Activity activity;
    private final OTTItemClickListener listener;
    private final ArrayList<PackagePojo> alPackage;

    public PackageAdapter(Activity activity, OTTItemClickListener listener, ArrayList<PackagePojo> alPackage) {
        this.activity = activity;
        this.listener = listener;
        this.alPackage = alPackage;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_package, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        PackagePojo pack = alPackage.get(position);
        holder.tvPackageName.setText(pack.getPackageName());
        // The amount is wrapped in fixed text, so an amount of 499 shows as "₹ 499 Only".
        holder.tvPackageAmount.setText("₹ "+pack.getAmount()+" Only");

        // Both click handlers capture the position given at bind time and look the package up
        // again in alPackage when clicked.
        holder.tvPackageApplyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processCoupon(position);
            }
        });

        holder.btnPackageBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPackage(position);
            }
        });
    }

    private void buyPackage(int position) {
        PackagePojo pack = alPackage.get(position);
        Intent intent = new Intent(activity, BillingActivity.class);
        // putExtra accepts the object only as a Serializable or Parcelable, so PackagePojo must be
        // one of these.
        intent.putExtra("data", pack);
        activity.startActivity(intent);
        // Finishing here takes the package list off the back stack, so Back from billing does not
        // return to it.
        activity.finish();
    }

    private void processCoupon(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Enter Coupon Code");

        // Set up the input
        final EditText input = new EditText(activity);
        // Specify the type of input expected; this, for example, sets the input as a password, and will mask the text
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = input.getText().toString();
                // A new task is built for each OK press, because an AsyncTask instance can be
                // executed only once.
                new ApplyCoupon(code, alPackage.get(position)).execute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public class ApplyCoupon extends AsyncTask<String, Void, String> {

        private final String code;
        private final PackagePojo pojo;
        /**
         * Holds the server's "message" text. It is written in doInBackground and read in
         * onPostExecute, which runs after the background work has finished.
         */
        private String message = "";
        private ProgressHUD progress;

        public ApplyCoupon(String code, PackagePojo pojo){
            this.code = code;
            this.pojo = pojo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling the HUD calls cancel(true). AsyncTask then skips onPostExecute, so no
            // navigation or toast follows.
            progress = ProgressHUD.show(activity, "Please wait", true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // The code is URI-encoded, so spaces or '&' stay inside the promo_code parameter.
            String url = "http://admin.example/dhanlabh_api/dhanlabh_api.php?method=VerifyPromoCode&promo_code="
                    + Uri.encode(code);
            String result = Utility.findJSONFromUrl(url);
            if (result != null){
                try {
                    JSONObject json = new JSONObject(result);
                    String r = json.optString("result");
                    message = json.optString("message");
                    // A "successfully" or "failed" result returns that word. Any other result, or
                    // a body that is not JSON, falls through to return the raw response text. A
                    // null response stays null to signal a network failure.
                    if (r.equals("successfully")){
                        return r;
                    }else if(r.equals("failed")){
                        return r;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("result is "+result);
            if (progress.isShowing()){
                progress.dismiss();
            }
            // Null means no response. "successfully" subscribes the user. Every other result,
            // including "failed", shows the server message, which is empty if none was parsed.
            if (result == null){
                Toast.makeText(activity, R.string.str_chk_network, Toast.LENGTH_SHORT).show();
            }else if(result.equals("successfully")){
                // The is_subscribe flag is saved before switching screens, so HomeActivity starts
                // with the subscription already recorded.
                Utility.setSharedPreferenceBoolean(activity, "is_subscribe", true);
                activity.startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
            }else{
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public int getItemCount() {
        return alPackage.size();
    }
}
