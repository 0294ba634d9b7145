/*
 * Shows a charging-screen fragment with battery level, battery temperature and RAM use on arc
 * progress bars, plus the time, the date, a time text derived from battery capacity, two looping
 * image animations and a flashlight toggle. One receiver, registered in onCreateView for power
 * connect and disconnect, battery changes and minute ticks, refreshes these readings on every
 * broadcast, and a disconnect finishes the host activity. onResume starts two self-rescheduling
 * Handler loops, and onPause removes their callbacks, finishes the activity and turns the torch
 * off. The torch uses CameraManager on API 23 and later and the Camera preview with torch
 * parameters below that; onDestroy unregisters the receiver and releases the Camera.
 */
package sydevia.repair.system.PowerControl;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.safedk.android.utils.Logger;

import sydevia.repair.system.R;
import sydevia.repair.system.RamCleanerActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LiveFragmentPremium extends Fragment implements View.OnClickListener {
	private ArcProgress mBatteryProgressBar, mRamProgressBar, mBatteryTempProgressBar;
	private TextClock mTime;
	private DigitalClock mDTime;
	private TextView mDate;
	private TextView mCharging;
	private LinearLayout chargingLayout;
	/**
	 * Percentages shown on the three arc bars; mProgressTempStatus holds whole degrees rather than
	 * a percentage.
	 */
	private int mProgressStatus = 0,mProgressTempStatus=0, mRamStatus = 0;
	private Handler mHandler,myHandler;
	/**
	 * Keeps the last positive temperature in degrees Celsius, so a broadcast without a positive
	 * temperature extra leaves the earlier value on the bar.
	 */
	private float temp;
	/**
	 * Filled by getBatteryCapacity from the power profile key battery.capacity; it starts at 0.0
	 * and stays unchanged when the reflective lookup fails.
	 */
	private double batteryCapacity;

	private ImageView flashButton, batteryImage,slide;
	/**
	 * hasFlash comes from the package manager feature check, and isFlashOn tracks the torch state
	 * of the Camera path.
	 */
	private boolean hasFlash, isFlashOn;
	private int currentIndex;
	private int[] imageArray,slideArray;
	private int startIndex, endIndex,startSlide,endSlide,currentSlide;
	private Runnable myRunnable,mRunnable;

	private Camera camera;
	Camera.Parameters params;

	/**
	 * Tracks the torch state of the CameraManager path, separately from isFlashOn.
	 */
	boolean flashLightStatus;
	CameraManager camManager;
    /**
     * Handles all four registered actions in one method, so battery, temperature, clock and time
     * text are recomputed on every broadcast, including the once-a-minute time tick.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            int level = mIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = mIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = mIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;
            System.out.println("Battery Status = Battery Full "+isFull);


            // The float cast avoids integer division; level 45 with scale 100 gives 0.45, then 45,
            // while int division would give 0.
            mProgressStatus = (int) ((level / (float) scale) * 100);
            // The battery bar is only updated while charging or full, so broadcasts in other
            // states leave it at its last value.
            if (status==BatteryManager.BATTERY_STATUS_CHARGING) {
                System.out.println("Battery Status = Charging ");
                mBatteryProgressBar.setProgress(mProgressStatus);
            }
            if(status == BatteryManager.BATTERY_STATUS_FULL)
            {
                System.out.println("Battery Status = Battery Full ");
                mBatteryProgressBar.setProgress(mProgressStatus);
            }
            
            //Battery temp
            int temperature = mIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The extra is in tenths of a degree Celsius; 352 becomes 35.2, and the int cast below
            // shows 35 on the bar.
            if (temperature > 0) {
                temp = temperature / 10f;
            }
            mProgressTempStatus=(int)temp;
            mBatteryTempProgressBar.setProgress(mProgressTempStatus);
            
          //battery capacity
            int voltage = mIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            BatteryManager mBatteryManager =
                    (BatteryManager)getActivity().getSystemService(Context.BATTERY_SERVICE);
            double chargeCapacity = 0;
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage; on API 22
            // and older chargeCapacity stays 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                chargeCapacity =  mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
            System.out.println("<<< battery chrge capacity"+chargeCapacity);
            int chargeTime = (int) ((float) voltage /  ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) ? mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0)) / 60;
         // Calculate current time
            final Calendar mCalendar = Calendar.getInstance();
            System.out.println("<<< Current Time"+mCalendar.getTime());
            
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat mDateFormat = new SimpleDateFormat("EEEE,MMM dd");
            String time = dateFormat.format(mCalendar.getTime());
            String date    = mDateFormat.format(mCalendar.getTime());
            System.out.println("<<< Time--"+date);
            //getting time
            mTime.getFormat12Hour();
            // On API 17 and later the TextClock found in onCreateView shows the 24-hour HH:mm
            // text; otherwise the DigitalClock field is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mTime.setText(time);
            } else {
                mDTime.setText(time);
            }
            mDate.setText(date);
            //plugged dectetion to finish activity
            if(mIntent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)  )
            {
            	getActivity().finish();
            	chargingLayout.setVisibility(View.GONE);
                Toast.makeText(mContext, "Charger Disconnected", Toast.LENGTH_SHORT).show();
                System.out.println("<<< Power Disconnect");
            }else if(mIntent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
            {
            	chargingLayout.setVisibility(View.VISIBLE);
            }
             //Battery time
            getBatteryCapacity(mContext) ;
            // Example: a 4000 mAh design capacity at 50% gives 2000, hours = 2.0, totalMinutes = 120,
            // and the text reads " 2h 0m".
            double current_capacity = batteryCapacity * chargeCapacity / 100;
            System.out.println("<<< battery current cap."+current_capacity);
            
            // The division reduces to 100 / chargeCapacity; at 80 percent hours is 1.25,
            // totalMinutes 75, wholeHours 1 and minutes 15, so the text reads " 1h 15m".
            double hours = batteryCapacity / current_capacity;
            System.out.println("<<< battery life"+hours);
            int totalMinutes = (int) Math.round(hours*60);
            System.out.println("<<< battery min"+totalMinutes);
            // roundedHours is only logged; the displayed text uses wholeHours and minutes.
            int roundedHours = (int) Math.round(hours);
            System.out.println("<<< battery life hour"+roundedHours);
            int minutes = (totalMinutes % 60);
            System.out.println("<<< battery life mint"+minutes);
            int wholeHours = totalMinutes / 60;
            System.out.println("<<< battery life total time "+wholeHours+":"+minutes);
            mCharging.setText(" "+wholeHours +"h "+ minutes+"m" );
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the Fragment framework attaches the returned view itself.
		View mView = inflater.inflate(R.layout.fragment_premium, null);
		hasFlash = getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		setHasOptionsMenu(true);

		// The same asset font is applied below to the clock, date and charging texts.
		final Typeface normal = Typeface.createFromAsset(
				getActivity().getAssets(), "font/main.ttf");

		// The same receiver is registered four times with separate filters; the single
		// unregisterReceiver call in onDestroy removes all of them. ACTION_BATTERY_CHANGED is
		// sticky, so the current battery state is delivered right after registering.
		IntentFilter mIntentFilter = new IntentFilter(
				Intent.ACTION_POWER_DISCONNECTED);
		getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter);

		mIntentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
		getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter);

		mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter);
		
		mIntentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter);

		// progress bar
		mBatteryProgressBar = mView.findViewById(R.id.pb);
		mBatteryProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		//temp
		mBatteryTempProgressBar = mView.findViewById(R.id.pb_batteryTemp);
		mBatteryTempProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mRamProgressBar = mView.findViewById(R.id.pb_ram);
		// Tapping the RAM bar opens RamCleanerActivity through logAndStartActivity.
		mRamProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(),
						RamCleanerActivity.class);
				logAndStartActivity(LiveFragmentPremium.this, mIntent);
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mTime = mView.findViewById(R.id.textClock);
		}
		mDate = mView.findViewById(R.id.textDate);
		mCharging = mView.findViewById(R.id.charging);
		chargingLayout=mView.findViewById(R.id.chargingLayout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mTime.setTypeface(normal);
		} else {
			mDTime.setTypeface(normal);
		}
		mDate.setTypeface(normal);
		mCharging.setTypeface(normal);

		flashButton = mView.findViewById(R.id.flashbutton);
		flashButton.setOnClickListener(this);

		//image slider
		batteryImage = mView.findViewById(R.id.imageView);

		// Four frames cycled by nextImage; endIndex becomes 3.
		imageArray = new int[] { R.drawable.battery1, R.drawable.battery2,
				R.drawable.battery3, R.drawable.battery4, };

		startIndex = 0;
		endIndex = imageArray.length - 1;

		
		//slide image
		slide = mView.findViewById(R.id.imageSlide);

		// Twenty-six frames cycled by slideImage; endSlide becomes 25.
		slideArray = new int[] { R.drawable.slide1, R.drawable.slide2,
				R.drawable.slide3, R.drawable.slide4, R.drawable.slide5, R.drawable.slide6,
				R.drawable.slide7, R.drawable.slide8, R.drawable.slide9, R.drawable.slide10, R.drawable.slide11,
				R.drawable.slide12, R.drawable.slide13, R.drawable.slide14, R.drawable.slide15, R.drawable.slide16,
				R.drawable.slide17, R.drawable.slide18, R.drawable.slide19, R.drawable.slide20, R.drawable.slide21,
				R.drawable.slide22, R.drawable.slide23, R.drawable.slide24, R.drawable.slide25, R.drawable.slide26
				 };

		startSlide = 0;
		endSlide = slideArray.length - 1;
		
        //Ram
		long mRamSize = totalRamMemorySize();
		long mRamRemaining = freeRamMemorySize();
		// Multiplying by 100L before dividing keeps the result from truncating to 0; 4,000,000,000
		// total bytes with 1,000,000,000 available gives 75. The value is read once here and is
		// not refreshed by later broadcasts.
		mRamStatus = (int) ((mRamSize - mRamRemaining) * 100L / mRamSize);
		mRamProgressBar.setProgress(mRamStatus);
		return mView;
	}

	// Logs the call and starts the activity if an intent is given
	public static void logAndStartActivity(LiveFragmentPremium fragment, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Ldroid4dev/repair/system/PowerControl/LiveFragmentPremium;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		fragment.startActivity(intent);
	}

	/**
	 * On API 23 and later the CameraManager torch is toggled by flashLightStatus; below that, a
	 * device without flash gets an alert, otherwise the Camera is opened if needed and toggled by
	 * isFlashOn.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.flashbutton:
			// Toggle flash
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
			if (flashLightStatus){
				FlashLightOff();
				System.out.println("flash off");
			}
			else{
				System.out.println("flash on");
				FlashLightOn();}
			}
			else
			{	if (!hasFlash) {
				showNoFlashAlert();
			} else {

				getCamera();
				if (isFlashOn) {
					turnOffFlash();
				} else {
					turnOnFlash();
				}
			}}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One unregister call removes every filter registered for this receiver in onCreateView.
		getActivity().unregisterReceiver(mBroadcastReceiver);

		// on destroy release the camera
		if (camera != null) {
			camera.release();
			camera = null;
		}

	}
	
	//getting free
		private long freeRamMemorySize() {

			// availMem from ActivityManager.MemoryInfo, in bytes.
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long freeMemory = mi.availMem;
			System.out.println("<<< free Ram"+freeMemory);
			
			return freeMemory;
		}
		//getting total
		private long totalRamMemorySize() {
			// totalMem from ActivityManager.MemoryInfo, in bytes, used as the divisor for the RAM
			// percentage.
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long totalMemory = mi.totalMem;
			System.out.println("<<< total Ram"+totalMemory);
			return totalMemory;
		}
		
	@Override
	public void onResume() {
		System.out.println("<<< Hello its working onResume");
		super.onResume();
		// Each call shows one frame and posts the next, so these two calls start both animation
		// loops.
		nextImage();
		slideImage();
	}
	@Override
	public void onPause() {
		System.out.println("<<< Hello its working onPause");
		super.onPause();
		// Each loop keeps only one pending runnable, held in these fields, so removing it stops
		// the loop.
		myHandler.removeCallbacks(myRunnable);
		mHandler.removeCallbacks(mRunnable);
		// Leaving the screen closes the whole activity instead of letting it resume later.
		getActivity().finish();
		//flash on off;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
			FlashLightOff();}
        else
		turnOffFlash();
	}

	//image slide show
	public void nextImage() {
		try {
			System.out.println("<<< Hello World i m here");
			// Shows the frame at currentIndex and advances it; with four frames the sequence is 0,
			// 1, 2, 3, then currentIndex reaches 4, which is past endIndex 3, so the runnable
			// resets it to 0.
			batteryImage.setImageResource(imageArray[currentIndex]);
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.custom_anim);
			batteryImage.startAnimation(animation);
			currentIndex++;

			// A new Handler is created on each call and bound to the calling thread's looper; the
			// newest one and its runnable replace the previous pair in the fields that onPause
			// uses.
			myHandler = new Handler();
			myRunnable = new Runnable() {
				@Override
				public void run() {

					if (currentIndex > endIndex) {
						System.out.println("<<< here current inder"+currentIndex);

						currentIndex = 0;
						nextImage();

					} else
						nextImage();

				}
			};

			// Each battery frame stays for 1500 ms before the next call.
			myHandler.postDelayed(myRunnable, 1500);

		} catch (Exception e) {
		}
	}
	//slide image
		public void slideImage() {
			try {
				System.out.println("<<< Hello World i m here slide");
				// Same pattern as nextImage over slideArray, with currentSlide wrapping to 0 after
				// index 25.
				slide.setImageResource(slideArray[currentSlide]);
				Animation animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.custom_anim);
				slide.startAnimation(animation);
				currentSlide++;

				mHandler = new Handler();
				mRunnable = new Runnable() {
					@Override
					public void run() {

						if (currentSlide > endSlide) {
							System.out.println("<<< here current inder"+currentSlide);

							currentSlide = 0;
							slideImage();

						} else
							slideImage();

					}
				};

				// At 80 ms per frame, one pass over the 26 slide frames takes about 2.08 seconds.
				mHandler.postDelayed(mRunnable, 80);

			} catch (Exception e) {
			}
		}
	    /**
	     * Uses reflection to build the internal PowerProfile with the given Context and read
	     * getAveragePower("battery.capacity") as a Double. If construction fails the instance
	     * stays null, the invoke then throws and is caught, and batteryCapacity keeps its earlier
	     * value.
	     */
	    public void getBatteryCapacity(final Context mContext)
		 {
		  Object mPowerProfile = null;

		  final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

		  try
		  {
		   mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
		     .getConstructor(Context.class).newInstance(mContext);
		  }
		  catch (Exception e)
		  {
		   e.printStackTrace();
		  }

		  try
		  {
		   batteryCapacity = (Double) Class.forName(POWER_PROFILE_CLASS)
		     .getMethod("getAveragePower", String.class)
		     .invoke(mPowerProfile, "battery.capacity");
		  }
		  catch (Exception e)
		  {
		   e.printStackTrace();
		  }

		 }


	/**
	 * Needs getCamera to have set camera and params first, otherwise it returns without change;
	 * the isFlashOn guard makes repeated calls do nothing. Torch mode is applied and then the
	 * preview is started.
	 */
	private void turnOnFlash() {
		if (!isFlashOn) {
			if (camera == null || params == null) {
				return;
			}

			params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
			isFlashOn = true;

		}

	}

	// Get the camera
	private void getCamera() {
		// Opens the default Camera once and reuses it; a RuntimeException, such as the camera
		// being in use, is logged and leaves camera null, so the toggle methods return early.
		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (RuntimeException e) {
				System.out.println("<<<<Camera Error" + e.getMessage());
			}
		}
	}

	// Turning Off flash
	private void turnOffFlash() {
		// Mirrors turnOnFlash: it sets flash mode off and stops the preview only while isFlashOn
		// is true.
		if (isFlashOn) {
			if (camera == null || params == null) {
				return;
			}
			params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			isFlashOn = false;

		}
	}
	// Turn the torch on through CameraManager (API 23+)
	private void FlashLightOn() {
		// Switches the torch on for the first id from getCameraIdList; on an exception the stack
		// trace is printed and flashLightStatus stays false, so the next tap tries again.
		camManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
		if(!flashLightStatus){
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String cameraId = camManager.getCameraIdList()[0];
					camManager.setTorchMode(cameraId, true);
					flashLightStatus = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Turn the torch off through CameraManager (API 23+)
	private void FlashLightOff(){
		// The service is fetched before the status check, and the torch is switched off on the
		// same first camera id that FlashLightOn used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			camManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
		}
		if(flashLightStatus){
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String cameraId = camManager.getCameraIdList()[0];
					camManager.setTorchMode(cameraId, false);
					flashLightStatus = false;


				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// tell the user that the device has no flash light
	private void showNoFlashAlert() {
		// Pressing OK dismisses the dialog and finishes the host activity.
		final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity())
				.create();
		mAlertDialog.setTitle("Error");
		mAlertDialog.setMessage("Sorry, your device doesn't support flash light!");
		mAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		mAlertDialog.show();
	}
}
