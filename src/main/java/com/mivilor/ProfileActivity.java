/*
 * Shows the signed-in user's profile in an editable form and sends edits back to the server. On
 * creation it fetches the stored profile for the saved user id in the background and fills the
 * fields and picture. If that profile is empty or missing, it falls back to stored Facebook login
 * data. Tapping the picture opens the camera or the gallery, and the result records a local file.
 * The edit button validates the form and asks for confirmation. Yes uploads either that file as
 * multipart or the current image URL. The flags profile_pic and Ismultipart, the url field and
 * finalFile hold whichever of these happened last.
 */
package com.mivilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.utility.ConnectionDetector;
import com.mivilor.utility.ProgressHUD;
import com.mivilor.utility.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements View.OnClickListener {
	
	private Context appContext;
	private JSONObject JsonUser;
	private ConnectionDetector cd;
	private String url;
	private Dialog dialogEdit;
	/**
	 * Request codes passed to startActivityForResult in selectImage and compared again in
	 * onActivityResult to tell a camera result from a gallery pick.
	 */
	private int REQUEST_CAMERA = 0,SELECT_FILE=1;
	private File finalFile;
	/**
	 * True once an image has been picked or taken, so Yes uploads the file; the profile fetch
	 * resets it to false when a remote image URL becomes the current picture.
	 */
	private boolean Ismultipart=false;

	/**
	 * The edit check refuses to continue while this is false; it becomes true when a server image,
	 * a Facebook picture or a newly picked image is shown.
	 */
	private boolean profile_pic=false;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The placeholder appears while loading, on failure and for an empty URI; a radius of 0 gives
	 * square corners.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.displayer(new RoundedBitmapDisplayer(0))
	.showImageForEmptyUri(R.drawable.plus_icon)
	.showImageOnFail(R.drawable.plus_icon)
	.showImageOnLoading(R.drawable.plus_icon)
	.build();
	 Animation  animFadein;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_profile);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		appContext=ProfileActivity.this;
		 initComponent();
	}
	
	private void initComponent() {
		((ImageView) findViewById(R.id.imgvwNavLeft)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtHeadingNav)).setText(R.string.str_krishna);
		
		((ImageView) findViewById(R.id.imgvwNavRight)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavRight)).setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwNavRight)).setImageResource(R.drawable.editicon);
		Utility.blink((TextView) findViewById(R.id.txtHeadingNav));
		// A single confirmation dialog is built once and reused for every edit; its Yes and No
		// buttons route back through this activity's onClick.
		dialogEdit=new Dialog(appContext);
		dialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogEdit.setContentView(R.layout.alert_dialog_reset);
		dialogEdit.setCanceledOnTouchOutside(false);
		dialogEdit.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		 ((Button) dialogEdit.findViewById(R.id.btnYesReset)).setOnClickListener(this);
		 ((Button) dialogEdit.findViewById(R.id.btnNoReset)).setOnClickListener(this);

		// The loader must be initialised before GetProfileData.onPostExecute calls displayImage on
		// it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(appContext));
		
		((EditText) findViewById(R.id.edtMobileno_Profile)).setText(Utility.getSharedPreferences(appContext, "mobile_no").trim());
		// Starts empty and is replaced only when the profile fetch reports success.
		JsonUser=new JSONObject();
		
		((ImageView) findViewById(R.id.imgvwShow_profile)).setOnClickListener(this);
		cd=new ConnectionDetector(appContext);
		if (cd.isConnectingToInternet()) {
			// The saved user id goes to the background fetch, whose onPostExecute fills the form
			// and sets url, profile_pic and Ismultipart.
			new GetProfileData().execute(Utility.getSharedPreferences(appContext, "user_id"));
		}else{
			Toast.makeText(appContext,R.string.str_chk_network, Toast.LENGTH_SHORT).show();
			// Offline, no picture is known, so editing stays blocked until the user picks an
			// image.
			profile_pic=false;
		}
	}
	@Override
	public void onClick(View v) {
		
		if (v.getId()==R.id.imgvwNavLeft) {
			
			finish();
		}else if (v.getId()==R.id.imgvwNavRight) {
			// Checks run in a fixed order and only the first failing one shows its message;
			// connectivity is checked last, just before the confirmation dialog.
			String firstname=((EditText) findViewById(R.id.edtFirstname_Profile)).getText().toString().trim();
			String lastname=((EditText) findViewById(R.id.edtLastname_Profile)).getText().toString().trim();
			String email=((EditText) findViewById(R.id.edtEmail_Profile)).getText().toString().trim();
			String mobile_no=((EditText) findViewById(R.id.edtMobileno_Profile)).getText().toString().trim();
			if (firstname.length()==0) {
				Toast.makeText(appContext,R.string.firstname_blank, Toast.LENGTH_SHORT).show();
			}else if (lastname.length()==0) {
				Toast.makeText(appContext,R.string.lastname_blank, Toast.LENGTH_SHORT).show();
			}else if (email.length()==0) {
				Toast.makeText(appContext,R.string.email_blank, Toast.LENGTH_SHORT).show();
			}else if (!email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
				Toast.makeText(appContext,R.string.email_failed, Toast.LENGTH_SHORT).show();
			}else if (!profile_pic) {
				Toast.makeText(appContext, R.string.image_blank, Toast.LENGTH_SHORT).show();
			}else if (mobile_no.length()==0) {
				Toast.makeText(appContext,R.string.str_mob_not_blank, Toast.LENGTH_SHORT).show();
			}else{
				if (cd.isConnectingToInternet()) {
					((TextView) dialogEdit.findViewById(R.id.txtAlertMessage)).setText("Do you want to edit profile");
					dialogEdit.show();
				}else{
					Toast.makeText(appContext,R.string.str_chk_network, Toast.LENGTH_SHORT).show();
				}
			}
		}else if (v.getId()==R.id.imgvwShow_profile) {
			selectImage();
		}else if (v.getId()==R.id.btnYesReset) {
			dialogEdit.dismiss();
			if (cd.isConnectingToInternet()) {
				// The fields are read again at confirm time rather than reused from the validation
				// step. If the form changed while the dialog was open, the new values are sent
				// without being revalidated.
				String firstname=((EditText) findViewById(R.id.edtFirstname_Profile)).getText().toString().trim();
				String lastname=((EditText) findViewById(R.id.edtLastname_Profile)).getText().toString().trim();
				String email=((EditText) findViewById(R.id.edtEmail_Profile)).getText().toString().trim();
				String mobile_no=((EditText) findViewById(R.id.edtMobileno_Profile)).getText().toString().trim();
				// The arguments are passed in the order first name, last name, mobile, email, user
				// id, and the tasks read them by index. With no new file and an empty url, nothing
				// is sent and the dialog simply closes.
				if (Ismultipart) {
					new UpdateUsingMultipart().execute(firstname,lastname,mobile_no,email,Utility.getSharedPreferences(appContext, "user_id").trim());
				}else if (url.length()>0) {
					new UpdateUsingURL().execute(firstname,lastname,mobile_no,email,Utility.getSharedPreferences(appContext, "user_id").trim(),url);
				}
				
			}else{
				Toast.makeText(appContext,R.string.str_chk_network, Toast.LENGTH_SHORT).show();
			}
		}else if (v.getId()==R.id.btnNoReset) {
			dialogEdit.dismiss();
		}
	}
	private void selectImage() {
		
		// The listener compares the tapped item by its label, so any change to these strings must
		// match the checks below.
		final CharSequence[] items = { "Take Photo", "Choose from Library",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				
					if (items[item].equals("Take Photo")) {
						
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						
						startActivityForResult(intent, REQUEST_CAMERA);
					} else if (items[item].equals("Choose from Library")) {
						
						Intent intent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(
								Intent.createChooser(intent, "Select File"),
								SELECT_FILE);
					} else if (items[item].equals("Cancel")) {
						
						dialog.dismiss();
					}
				
				
			}
		});
		builder.show();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results change state; a cancelled pick leaves the previous picture, file
		// and flags as they were.
		if (resultCode==Activity.RESULT_OK) {
			finalFile=null;
			Ismultipart=true;
			profile_pic=true;
			if (requestCode == REQUEST_CAMERA) {
				// The camera returns only a small bitmap in the "data" extra. It is written into
				// the media store so that a file path exists for the multipart upload.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
		        Uri tempUri = getImageUri(appContext, photo);
		        finalFile = new File(getRealPathFromURI(tempUri));
		        
		        ((ImageView) findViewById(R.id.imgvwShow_profile)).setImageBitmap(photo);
			}else if (requestCode == SELECT_FILE) {
				Uri selectedImageUri = data.getData();
				// The DATA column asks the provider for a file-system path to the picked image.
				String[] projection = { MediaStore.MediaColumns.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null,null);
				cursor.moveToFirst();
				String selectedImagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
				cursor.close();
				// The cache file is chosen before the copy below, so finalFile names the path the
				// copy writes to.
				finalFile= new File(selectedImagePath != null ? selectedImagePath : getCacheDir() + "/profile.jpg");
				if (selectedImagePath == null) {
					// a provider without file paths, such as a cloud gallery: the image is copied out
					try {
						InputStream in = getContentResolver().openInputStream(selectedImageUri);
						OutputStream out = new FileOutputStream(finalFile);
						Utility.copy(in, out);
						in.close();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				((ImageView) findViewById(R.id.imgvwShow_profile)).setImageURI(selectedImageUri);
				
			}
		}
		
	}
	/**
	 * Inserts the bitmap into the shared images collection and parses the returned content string
	 * as a Uri; the JPEG stream built first is not used afterwards.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		  inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		  String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		  return Uri.parse(path);
		}
	/**
	 * Reads the DATA path from the first row the provider returns for the given Uri.
	 */
	public String getRealPathFromURI(Uri uri) {
		  Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
		  cursor.moveToFirst(); 
		  int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
		  String path = cursor.getString(idx);
		  cursor.close();
		  return path;
		}
	/**
	 * Sends the text fields in the query string and the picked file as the "file" part; params
	 * follow the order set in onClick.
	 */
	public class UpdateUsingMultipart extends AsyncTask<String, Void, String> {
		private ProgressHUD progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is cancelable, and cancelling it cancels this task, so
			// onPostExecute is skipped.
			progress = ProgressHUD.show(appContext, "Please wait", true, false, new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		@Override
		protected String doInBackground(String... params) {
			String url = "https://admin.server.example/dhanlabh_api/dhanlabh_api.php?method=UpdateProfileById&first_name="+Uri.encode(params[0])+"&last_name="+Uri.encode(params[1])+"&mobile_no="+Uri.encode(params[2])+"&email="+Uri.encode(params[3])+"&user_id="+Uri.encode(params[4]);
			
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("file", new FileBody(finalFile));
			// Only "successfully" and "failed" are passed on. A null reply, malformed JSON or any
			// other status all end as null.
			String result = Utility.multiPart(url, reqEntity);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("result");
	
					if (status.equals("successfully")) {
						return status;
					}else if (status.equals("failed")) {
						return status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			System.out.println("result is "+result);
			if (progress.isShowing()) 
				progress.dismiss();
			// Null and "failed" both show the network message, so a server-side rejection looks
			// the same as a connection failure; only success closes the screen.
			if (result==null) {
				Toast.makeText(appContext,R.string.str_chk_network, Toast.LENGTH_SHORT).show();
			}else if (result.equals("successfully")) {
				Toast.makeText(appContext,"profile updated successfully", Toast.LENGTH_SHORT).show();
				finish();
			}else if (result.equals("failed")) {
				Toast.makeText(appContext,R.string.str_chk_network, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Same flow as the multipart task, but no file is sent. params[5], the current image URL, is
	 * sent as facebook_url.
	 */
	public class UpdateUsingURL extends AsyncTask<String, Void, String> {
		private ProgressHUD progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressHUD.show(appContext, "Please wait", true, false, new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		@Override
		protected String doInBackground(String... params) {
			String url = "https://admin.server.example/dhanlabh_api/dhanlabh_api.php?method=UpdateProfileById&first_name="+Uri.encode(params[0])+"&last_name="+Uri.encode(params[1])+"&mobile_no="+Uri.encode(params[2])+"&email="+Uri.encode(params[3])+"&user_id="+Uri.encode(params[4])+"&facebook_url="+Uri.encode(params[5]);
			String result = Utility.findJSONFromUrl(url);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("result");
	
					if (status.equals("successfully")) {
						return status;
					}else if (status.equals("failed")) {
						return status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println("result is "+result);
			if (progress.isShowing()) 
				progress.dismiss();
			if (result==null) {
				Toast.makeText(appContext,R.string.str_chk_network, Toast.LENGTH_SHORT).show();
			}else if (result.equals("successfully")) {
				Toast.makeText(appContext,"profile updated successfully", Toast.LENGTH_SHORT).show();
				finish();
			}else if (result.equals("failed")) {
				Toast.makeText(appContext,R.string.str_chk_network, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Loads the profile for params[0]; a successful reply stores user_info in JsonUser for
	 * onPostExecute.
	 */
	public class GetProfileData extends AsyncTask<String, Void, String> {
		private ProgressHUD progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressHUD.show(appContext, "Please wait", true, false, new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		@Override
		protected String doInBackground(String... params) {
			// Unlike the update tasks, the user id is appended without Uri.encode.
			String url = "https://admin.server.example/dhanlabh_api/dhanlabh_api.php?method=GetProfileById&user_id="+params[0];
			String result = Utility.findJSONFromUrl(url);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("result");
	
					if (status.equals("successfully")) {
						// Written on the background thread and read afterwards in onPostExecute.
						JsonUser=jsonObject.getJSONObject("user_info"); 
						return status;
					}else if (status.equals("failed")) {
						return status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			System.out.println("result is "+result);
			if (progress.isShowing()) 
				progress.dismiss();
			if (result==null) {
				Toast.makeText(appContext,R.string.str_chk_network, Toast.LENGTH_SHORT).show();
			}else if (result.equals("successfully")) {
				try {
					// A non-blank first_name counts as an existing server profile, and its image
					// URL becomes url so that a later save without a new picture takes the URL
					// path.
					if (JsonUser.getString("first_name").trim().length()>0) {
						profile_pic=true;
						Ismultipart=false;
						url=JsonUser.getString("image").trim();
						imageLoader.displayImage(JsonUser.getString("image").trim(), (ImageView)findViewById(R.id.imgvwShow_profile), options);
						
						 ((EditText) findViewById(R.id.edtFirstname_Profile)).setText(JsonUser.getString("first_name"));
						((EditText) findViewById(R.id.edtLastname_Profile)).setText(JsonUser.getString("last_name"));
						((EditText) findViewById(R.id.edtMobileno_Profile)).setText(JsonUser.getString("mobile_no"));
						((EditText) findViewById(R.id.edtEmail_Profile)).setText(JsonUser.getString("email"));
					}else if (Utility.getSharedPreferences(appContext, "login_from").trim().equals("facebook")) {
					
						// facebook_data is a JSON string saved in preferences; an empty value
						// leaves the form as it is.
						if (Utility.getSharedPreferences(appContext, "facebook_data").trim().length()>0) {
							
							try {
								JSONObject jsonFacebook=new JSONObject(Utility.getSharedPreferences(appContext, "facebook_data").trim());
								
									
									((EditText) findViewById(R.id.edtFirstname_Profile)).setText(jsonFacebook.getString("first_name"));
									((EditText) findViewById(R.id.edtLastname_Profile)).setText(jsonFacebook.getString("last_name"));
								
									((EditText) findViewById(R.id.edtMobileno_Profile)).setText(Utility.getSharedPreferences(appContext, "mobile_no").trim());
									((EditText) findViewById(R.id.edtEmail_Profile)).setText(jsonFacebook.getString("email"));
									// The picture URL is built from the stored Facebook id and
									// kept as url, so it is what the URL-only update sends.
									String imageUrl="https://graph.facebook.com/"+jsonFacebook.getString("id")+"/picture?type=large";
									imageLoader.displayImage(imageUrl, (ImageView)findViewById(R.id.imgvwShow_profile), options);
									url=imageUrl;
									profile_pic=true;
									Ismultipart=false;
									
									
								
							} catch (Exception e) {
							}
								
							
							
						}
						
					}else if (Utility.getSharedPreferences(appContext, "login_from").trim().equals("app")) {
						// An app-login user with an empty server profile has no picture yet and
						// must pick one before saving.
						profile_pic=false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (result.equals("failed")) {
				
				// A "failed" fetch reuses the Facebook fallback. An app login leaves the form
				// empty, and any other login source closes the screen.
				if (Utility.getSharedPreferences(appContext, "login_from").trim().equals("facebook")) {
					
					if (Utility.getSharedPreferences(appContext, "facebook_data").trim().length()>0) {
						
						try {
							JSONObject jsonFacebook=new JSONObject(Utility.getSharedPreferences(appContext, "facebook_data").trim());
							
								
								((EditText) findViewById(R.id.edtFirstname_Profile)).setText(jsonFacebook.getString("first_name"));
								((EditText) findViewById(R.id.edtLastname_Profile)).setText(jsonFacebook.getString("last_name"));
							
								((EditText) findViewById(R.id.edtMobileno_Profile)).setText(Utility.getSharedPreferences(appContext, "mobile_no").trim());
								((EditText) findViewById(R.id.edtEmail_Profile)).setText(jsonFacebook.getString("email"));
								String imageUrl="https://graph.facebook.com/"+jsonFacebook.getString("id")+"/picture?type=large";
								imageLoader.displayImage(imageUrl, (ImageView)findViewById(R.id.imgvwShow_profile), options);
								url=imageUrl;
								profile_pic=true;
								Ismultipart=false;
								
								
							
						} catch (Exception e) {
						}
							
						
						
					}
					
				}else if (Utility.getSharedPreferences(appContext, "login_from").trim().equals("app")) {
					profile_pic=false;
				}else{
					finish();
					}
			}
		}
	}					
							
		
	@Override
	public void onBackPressed() {
		// finish runs first so that its slide animation is applied when the screen closes.
		finish();
		super.onBackPressed();
	}
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the slide-back animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
